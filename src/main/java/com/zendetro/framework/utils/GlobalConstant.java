/*
 * Holds the session cookie name, Redis key prefix and Redis expiry shared by the session filter
 * and the Redis session code.
 */
package com.zendetro.framework.utils;

/**
 * 全局变量
 */
public final class GlobalConstant {

    /**
     * Instantiates a new Global constant.
     */
    private GlobalConstant() {
        // Throwing here also blocks instantiation through reflection.
        throw new IllegalAccessError("Utility class");
    }

    /**
     * Request get的值
     */
    public static final String USER_SESSION_KEY = "user_session_key";

    /**
     * JSESSIONID
     */
    public static final String JSESSIONID = "YHMJSESSIONID";

    /**
     * 缓存中 JSESSIONID
     */
    public static final String SESSION_DISTRIBUTED_SESSIONID = "session:distributed:";

    /**
     * 缓存中 失效时间
     */
    public static final Integer SESSION_TIMEOUT = 30; //单位分钟
}
