/*
 * Returns a random UUID as 32 lowercase hex digits by dropping the four hyphens of its standard
 * form.
 */
package com.zendetro.framework.utils;

import java.util.UUID;

/**
 * 唯一标识生成工具
 */
public final class Identities {

    private Identities() {
    }

    /**
     * 生成32位的uuid，不含中划线
     */
    public static String uuid2() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
