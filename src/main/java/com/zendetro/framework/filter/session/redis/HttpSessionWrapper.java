/*
 * HttpSession whose attributes live in Redis as one map keyed by sid, read and written through
 * RedisSessionOperation. Every read fetches the whole map, and every change fetches it, edits it
 * and saves it back whole, so nothing is cached between calls. The container session passed in is
 * optional: when present it supplies creation and access times and is invalidated together with
 * the Redis data. The Redis helper is created on first use from the Spring bean named
 * redisTemplate, so construction does not touch the Spring context.
 */
package com.zendetro.framework.filter.session.redis;

import com.zendetro.framework.utils.GlobalConstant;
import com.zendetro.framework.utils.SpringContextUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * 属性保存在 Redis 中的 HttpSession，以 sid 为键，通过 {@link RedisSessionOperation} 读写
 */
@SuppressWarnings("deprecation")
public class HttpSessionWrapper implements HttpSession {

    private static final String REDIS_TEMPLATE_BEAN_NAME = "redisTemplate";

    private final String sid;
    private final HttpSession session;
    private final HttpServletRequest request;
    private final long creationTime = System.currentTimeMillis();
    private RedisSessionOperation operation;

    public HttpSessionWrapper(String sid, HttpSession session, HttpServletRequest request, HttpServletResponse response) {
        this.sid = sid;
        this.session = session;
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    private RedisSessionOperation getOperation() {
        if (operation == null) {
            operation = new RedisSessionOperation((RedisTemplate<Serializable, Serializable>) SpringContextUtil
                    .getBean(REDIS_TEMPLATE_BEAN_NAME));
        }
        return operation;
    }

    @Override
    public Object getAttribute(String name) {
        return getOperation().getSession(sid).get(name);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        return Collections.enumeration(getOperation().getSession(sid).keySet());
    }

    @Override
    public void setAttribute(String name, Object value) {
        // A null value removes the attribute, matching the servlet rule that setAttribute(name,
        // null) equals removeAttribute(name).
        if (value == null) {
            removeAttribute(name);
            return;
        }
        Map<String, Object> attributes = getOperation().getSession(sid);
        attributes.put(name, value);
        getOperation().saveSession(sid, attributes);
    }

    @Override
    public void removeAttribute(String name) {
        Map<String, Object> attributes = getOperation().getSession(sid);
        // Saves only when the key was present, so removing an absent name costs no Redis write.
        if (attributes.remove(name) != null) {
            getOperation().saveSession(sid, attributes);
        }
    }

    @Override
    public void invalidate() {
        getOperation().removeSession(sid);
        if (session != null) {
            session.invalidate();
        }
    }

    @Override
    public String getId() {
        return sid;
    }

    @Override
    public long getCreationTime() {
        // Without a container session, both times fall back to the moment this wrapper was
        // constructed.
        return session != null ? session.getCreationTime() : creationTime;
    }

    @Override
    public long getLastAccessedTime() {
        return session != null ? session.getLastAccessedTime() : creationTime;
    }

    @Override
    public ServletContext getServletContext() {
        return request.getServletContext();
    }

    @Override
    public void setMaxInactiveInterval(int interval) {
        // 失效时间由 Redis 中的过期时间决定
    }

    @Override
    public int getMaxInactiveInterval() {
        // Converts the timeout from minutes to seconds: a value of 30 gives 1800.
        return GlobalConstant.SESSION_TIMEOUT * 60;
    }

    @Override
    public HttpSessionContext getSessionContext() {
        return null;
    }

    @Override
    public Object getValue(String name) {
        return getAttribute(name);
    }

    @Override
    public String[] getValueNames() {
        return getOperation().getSession(sid).keySet().toArray(new String[0]);
    }

    @Override
    public void putValue(String name, Object value) {
        setAttribute(name, value);
    }

    @Override
    public void removeValue(String name) {
        removeAttribute(name);
    }

    @Override
    public boolean isNew() {
        // New means no attributes are stored in Redis yet for this sid.
        return getOperation().getSession(sid).isEmpty();
    }
}
