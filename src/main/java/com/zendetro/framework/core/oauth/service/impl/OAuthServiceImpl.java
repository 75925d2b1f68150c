/*
 * Stores authorization codes and access tokens in Redis under two separate key prefixes, so a code
 * and a token with the same text never collide. Each key holds the username and expires after
 * expireIn seconds. Checks are key-existence tests, so an expired entry fails its check, and its
 * username lookup then returns null. Client checks go through OAuthAppService: checkAppCode only
 * needs an app with that key, while checkAppSecret also compares that app's own secret.
 */
package com.zendetro.framework.core.oauth.service.impl;

import com.zendetro.framework.core.oauth.model.OAuthApp;
import com.zendetro.framework.core.oauth.service.OAuthAppService;
import com.zendetro.framework.core.oauth.service.OAuthService;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * OAuth 授权码和accessToken存于Redis，有效期为expireIn秒，值为用户名
 *
 */
public class OAuthServiceImpl implements OAuthService {
    private static final String AUTH_CODE_PREFIX = "oauth:code:";
    private static final String ACCESS_TOKEN_PREFIX = "oauth:token:";

    @Resource(name = "redisTemplate")
    private RedisTemplate<Serializable, Serializable> redisTemplate;
    @Resource
    private OAuthAppService oAuthAppService;

    /**
     * Defaults to 3600 s; setExpireIn changes only entries written afterwards, since each Redis
     * key keeps the TTL it was given.
     */
    private long expireIn = 3600;

    @Override
    public String addAccessToken(String accessToken, String username) {
        redisTemplate.opsForValue().set(ACCESS_TOKEN_PREFIX + accessToken, username, expireIn, TimeUnit.SECONDS);
        return accessToken;
    }

    @Override
    public String addAuthCode(String authCode, String username) {
        redisTemplate.opsForValue().set(AUTH_CODE_PREFIX + authCode, username, expireIn, TimeUnit.SECONDS);
        return authCode;
    }

    @Override
    public boolean checkAuthCode(String authCode) {
        return redisTemplate.hasKey(AUTH_CODE_PREFIX + authCode);
    }

    @Override
    public boolean checkAccessToken(String accessToken) {
        return redisTemplate.hasKey(ACCESS_TOKEN_PREFIX + accessToken);
    }

    @Override
    public String getUsernameByAuthCode(String authCode) {
        return (String) redisTemplate.opsForValue().get(AUTH_CODE_PREFIX + authCode);
    }

    @Override
    public String getUsernameByAccessToken(String accessToken) {
        return (String) redisTemplate.opsForValue().get(ACCESS_TOKEN_PREFIX + accessToken);
    }

    @Override
    public long getExpireIn() {
        return expireIn;
    }

    public void setExpireIn(long expireIn) {
        this.expireIn = expireIn;
    }

    @Override
    public boolean checkAppCode(String appCode) {
        return oAuthAppService.findByAppKey(appCode) != null;
    }

    @Override
    public boolean checkAppSecret(String appCode, String appSecret) {
        // 检查客户端id对应的应用是否持有该KEY
        OAuthApp app = oAuthAppService.findByAppKey(appCode);
        // A null app short-circuits first, so an unknown key gives false instead of an exception;
        // equals is called on the stored secret, so a null argument simply gives false.
        return app != null && app.getAppSecret().equals(appSecret);
    }
}
