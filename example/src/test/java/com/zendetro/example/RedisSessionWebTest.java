/*
 * Logs in and checks that the session lives under a Redis key built from the session cookie value,
 * with a limited time-to-live. The CSRF token must stay the same across requests, and an incoming
 * id that is too short must be replaced with a new one. After logout the key is gone, and the old
 * cookie is redirected and given a new id.
 */
package com.zendetro.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.zendetro.framework.utils.GlobalConstant;

import java.io.Serializable;

import javax.annotation.Resource;
import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Distributed session: the cookie, attributes kept in Redis across requests, logout.
 */
public class RedisSessionWebTest extends AbstractWebTest {

    @Resource
    private RedisTemplate<Serializable, Serializable> redisTemplate;

    private Object csrfToken(Cookie sid) throws Exception {
        return mvc.perform(get("/article/").param("method", "edit").cookie(sid)).andReturn().getRequest().getAttribute("CSRFToken");
    }

    @Test
    public void sessionLivesInRedisUntilLogout() throws Exception {
        Cookie sid = login("admin", "admin123");
        // 36 characters, the length of a hyphenated UUID string.
        assertEquals(36, sid.getValue().length());
        String key = GlobalConstant.SESSION_DISTRIBUTED_SESSIONID + sid.getValue();
        long ttl = redisTemplate.getExpire(key);
        // Between 1700 and 1800 s: a 30-minute timeout, less the seconds since login.
        assertTrue(ttl > 1700 && ttl <= 1800);
        Object token = csrfToken(sid);
        assertNotNull(token);
        // CSRFTokenManager.getTokenForSession reuses the stored attribute, so a second request on
        // the same session sees the same token.
        assertEquals(token, csrfToken(sid));

        // A cookie value of "short" is not taken; the response sets a new 36-character id that
        // differs from the admin's.
        Cookie other = mvc.perform(get("/login").cookie(new Cookie(GlobalConstant.JSESSIONID, "short")))
                .andReturn().getResponse().getCookie(GlobalConstant.JSESSIONID);
        assertEquals(36, other.getValue().length());
        assertNotEquals(sid.getValue(), other.getValue());

        mvc.perform(get("/logout").cookie(sid));
        // Logout deletes the session key from Redis.
        assertFalse(redisTemplate.hasKey(key));
        MockHttpServletResponse res = mvc.perform(get("/article/get/a1").cookie(sid)).andReturn().getResponse();
        // The old cookie no longer has a logged-in user, so the request is redirected.
        assertEquals(302, res.getStatus());
        // the id that Redis no longer holds is not taken again: a new one is given
        assertNotEquals(sid.getValue(), res.getCookie(GlobalConstant.JSESSIONID).getValue());
    }
}
