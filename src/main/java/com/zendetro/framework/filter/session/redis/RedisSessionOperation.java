/*
 * Reads, writes and deletes a whole session attribute map as one Redis value through the given
 * RedisTemplate. Each key is GlobalConstant.SESSION_DISTRIBUTED_SESSIONID followed by the session
 * id, so id abc gives session:distributed:abc, and the map is stored as JDK-serialized bytes.
 * Every Redis or serialization failure is logged at warn level and swallowed, so callers cannot
 * tell a failure from an empty session or a successful write.
 */
package com.zendetro.framework.filter.session.redis;

import com.zendetro.framework.utils.GlobalConstant;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;

/**
 * 操作Redis Session
 */
public class RedisSessionOperation {

    private static final Logger logger = LoggerFactory.getLogger(RedisSessionOperation.class);

    /**
     * 采用redisTemplate来操作
     */
    private RedisTemplate<Serializable, Serializable> redisTemplate;

    /**
     * JdkSerializationRedisSerializer
     */
    private JdkSerializationRedisSerializer jdkSerializer = new JdkSerializationRedisSerializer();

    /**
     * Constructor.
     *
     * @param redisTemplate redis template
     */
    public RedisSessionOperation(RedisTemplate<Serializable, Serializable> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    /**
     * Get session by sessionId
     *
     * @param sid sessionId
     * @return session
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getSession(final String sid) {
        Map<String, Object> session = new HashMap<>();
        try {
            // The value is expected back as a raw byte array and is deserialized here with
            // jdkSerializer; a missing key or any exception leaves the fresh empty HashMap as the
            // result.
            Object obj = redisTemplate.opsForValue().get(GlobalConstant.SESSION_DISTRIBUTED_SESSIONID + sid);
            if (obj != null) {
                obj = jdkSerializer.deserialize((byte[]) obj);
                session = (Map<String, Object>) obj;
            }
        } catch (Exception e) {
            logger.warn("get session from redis failed", e);
        }
        return session;
    }

    /**
     * 保存 Session
     *
     * @param sid     sessionId
     * @param session session
     */
    public void saveSession(final String sid, final Map<String, Object> session) {
        try {
            // Each save rewrites the whole map and restarts the expiry at SESSION_TIMEOUT minutes,
            // so a session lives 30 minutes after its last save.
            redisTemplate.opsForValue().set(GlobalConstant.SESSION_DISTRIBUTED_SESSIONID + sid, jdkSerializer.serialize(session), GlobalConstant.SESSION_TIMEOUT, TimeUnit.MINUTES);
        } catch (Exception e) {
            logger.warn("save session from redis failed", e);
        }
    }

    /**
     * 删除session
     *
     * @param sid sessionId
     */
    public void removeSession(final String sid) {
        try {
            redisTemplate.delete(GlobalConstant.SESSION_DISTRIBUTED_SESSIONID + sid);
        } catch (Exception e) {
            logger.warn("remove session from redis failed", e);
        }
    }
}
