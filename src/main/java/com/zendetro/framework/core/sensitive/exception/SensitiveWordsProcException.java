/*
 * Unchecked wrapper for sensitive-word processing failures, keeping the original exception as its
 * cause.
 */
package com.zendetro.framework.core.sensitive.exception;

/**
 * 敏感词过滤异常
 */
public class SensitiveWordsProcException extends RuntimeException{

    public SensitiveWordsProcException(Throwable e) {
        super(e);
    }
}
