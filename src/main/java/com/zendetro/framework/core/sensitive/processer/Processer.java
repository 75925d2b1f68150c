/*
 * Contract for sensitive-word handling: isContain tests a string, and replace returns it rewritten
 * using a replacement string.
 */
package com.zendetro.framework.core.sensitive.processer;

/**
 * 敏感词检测和处理接口
 */
public interface Processer {

    public boolean isContain(String proString);

    public String replace(String proString, String proCharStr);
}
