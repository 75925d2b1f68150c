/*
 * Reads a cookie value by name and writes app-wide, HttpOnly cookies.
 */
package com.zendetro.framework.utils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cookie 工具
 */
public final class CookieUtil {

    private CookieUtil() {
    }

    /**
     * 获取指定名称的 cookie 值，没有时返回 null
     */
    public static String getCookieValue(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            // Returns the first cookie with that name; a request with no cookies gives a null
            // array, treated as not found, and name must be non-null.
            for (Cookie cookie : cookies) {
                if (name.equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    /**
     * 设置 cookie
     *
     * @param maxAge 有效时间（秒）
     */
    public static void setCookie(HttpServletResponse response, String name, String value, int maxAge) {
        Cookie cookie = new Cookie(name, value);
        cookie.setPath("/");
        // Under the servlet Cookie rules, maxAge 0 makes the browser delete the cookie and a
        // negative value keeps it only until the browser closes.
        cookie.setMaxAge(maxAge);
        cookie.setHttpOnly(true);
        response.addCookie(cookie);
    }
}
