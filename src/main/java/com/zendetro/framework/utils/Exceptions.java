/*
 * Captures what printStackTrace would print, including any cause chain, by writing it to an
 * in-memory StringWriter and returning the text.
 */
package com.zendetro.framework.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常工具
 */
public final class Exceptions {

    private Exceptions() {
    }

    /**
     * 将异常的堆栈信息转为字符串
     */
    public static String getStackTraceAsString(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
