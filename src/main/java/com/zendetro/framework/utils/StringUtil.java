/*
 * Returns a random UUID in its standard 36-character hyphenated form, unlike Identities.uuid2.
 */
package com.zendetro.framework.utils;

import java.util.UUID;

/**
 * 字符串工具
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * 生成36位的uuid（含中划线）
     */
    public static String getUuid() {
        return UUID.randomUUID().toString();
    }
}
