/*
 * Keeps one random UUID CSRF token per HTTP session under a class-qualified attribute name.
 * getTokenForSession reuses the stored token and creates one only when it is missing, while
 * refreshTokenForSession always replaces it.
 */
package com.zendetro.framework.core.controller;

import java.util.UUID;

import javax.servlet.http.HttpSession;

/**
 * CSRF 防护 token 管理，token 保存在 session 中
 */
public final class CSRFTokenManager {

	/**
	 * The class-name prefix keeps this attribute apart from other session attributes.
	 */
	static final String CSRF_TOKEN_FOR_SESSION_ATTR_NAME = CSRFTokenManager.class.getName() + ".tokenval";

	private CSRFTokenManager() {
	}

	/**
	 * 获取 session 中的 token，没有时生成一个
	 */
	public static String getTokenForSession(HttpSession session) {
		String token = (String) session.getAttribute(CSRF_TOKEN_FOR_SESSION_ATTR_NAME);
		if (token == null) {
			token = refreshTokenForSession(session);
		}
		return token;
	}

	/**
	 * 为 session 生成新的 token
	 */
	public static String refreshTokenForSession(HttpSession session) {
		String token = UUID.randomUUID().toString();
		session.setAttribute(CSRF_TOKEN_FOR_SESSION_ATTR_NAME, token);
		return token;
	}
}
