/*
 * Checked exception that only wraps another throwable as its cause.
 */
package com.zendetro.framework.core.oauth.model;

/**
 * OAuth 处理异常
 *
 */
public class OAuthException extends Exception {

    public OAuthException(Throwable cause) {
        super(cause);
    }
}
