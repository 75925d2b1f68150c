/*
 * Static helpers that convert between JSON text and Java objects, lists and maps through one
 * shared Jackson ObjectMapper with default settings. The reading helpers can first select a single
 * top-level field by name and then bind only that subtree. No method reports bad JSON by throwing
 * a checked exception: failures are logged at warn level and turned into null, or into an empty
 * string for parseJson, so callers must check the result.
 */
package com.zendetro.framework.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 工具类
 */
public class JsonUtil {

    /**
     * Instantiates a new Json util.
     */
    private JsonUtil() {

    }

    /**
     * The constant logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(JsonUtil.class);

    /**
     * The constant mapper.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * The constant JSON_ERROR.
     */
    private static final String JSON_ERROR = "对象转JSON失败";

    /**
     * Json转对象（将Json串转换为对象）.
     *
     * @param jsonString Json串
     * @param clazz      泛型类
     * @param <T>        T      泛型
     * @return T t
     */
    public static <T> T jsonToObject(String jsonString, Class<T> clazz) {
        // Only IOException is caught, so a parse or binding failure leaves obj null and the method
        // returns null.
        T obj = null;
        try {
            obj = mapper.readValue(jsonString, clazz);
        } catch (IOException e) {
            logger.warn("JSON转对象失败", e);
        }
        return obj;
    }

    /**
     * 解析json为对象
     *
     * @param data     json
     * @param nodeName 节点名称
     * @param cls      泛型类
     * @param <T>      T      泛型
     * @return T t
     */
    public static <T> T parseJsonToObject(String data, String nodeName, Class<T> cls) {
        T obj = null;
        try {
            // Only the named top-level field is re-serialized with toString and bound to cls, so
            // data {"user":{"id":1}} with nodeName user binds {"id":1}. Because Exception is
            // caught, any failure yields null.
            JsonNode rootNode = mapper.readTree(data);
            JsonNode strs = rootNode.path(nodeName);
            obj = mapper.readValue(strs.toString(), cls);
        } catch (Exception e) {
            logger.warn("JSON转对象失败", e);
        }
        return obj;
    }

    /**
     * 读取json节点内容，转换成字符串
     * 实现方法：如果是对象节点，toString, 否则 asText
     *
     * @param json     json
     * @param nodeName 节点名称
     * @return String text
     */
    public static String parseJson(String json, String nodeName) {
        StringBuilder buf = new StringBuilder();
        try {
            JsonNode rootNode = mapper.readTree(json);
            String strs;
            // Object nodes come back as their JSON text and all other nodes through asText. For
            // {"a":{"b":1},"c":5}, node a gives {"b":1} and node c gives 5, while arrays and
            // absent fields give an empty string.
            if (rootNode.path(nodeName) instanceof ObjectNode) {
                strs = (rootNode.path(nodeName) == null
                        ? "" : rootNode.path(nodeName)).toString();
            } else {
                strs = rootNode.path(nodeName).asText();
            }
            buf.append(strs);
        } catch (Exception e) {
            logger.warn("读取节点数据失败", e);
        }
        return buf.toString();
    }

    /**
     * 根据json及根节点名称解析结果为指定类型的List
     *
     * @param data     json
     * @param nodeName 根节点名称
     * @param clazz    泛型类 the clazz
     * @param <T>      T 泛型
     * @return List<T> t list
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public static <T> List<T> parseJsonToList(String data, String nodeName, Class<T> clazz) {
        List<T> list = null;
        TypeFactory typeFactory = TypeFactory.defaultInstance();
        try {
            // The tree is parsed first even when nodeName is blank, so data is read twice on that
            // path and malformed input fails here.
            JsonNode rootNode = mapper.readTree(data);
            // A blank nodeName binds the whole document as a JSON array. Otherwise the named
            // top-level field is bound, and when it is absent, get returns null, so the result is
            // null rather than an empty list.
            if (StringUtils.isNotBlank(nodeName)) { //过滤数据
                if (null != rootNode.get(nodeName)) {
                    JsonNode strs = rootNode.path(nodeName);
                    list = mapper.readValue(strs.toString(), typeFactory.constructCollectionType(ArrayList.class, clazz));
                }
            } else {
                list = mapper.readValue(data, typeFactory.constructCollectionType(ArrayList.class, clazz));
            }
        } catch (IOException e) {
            logger.warn("JSON转对象列表失败", e);
        }
        return list;
    }

    /**
     * JavaBean转json（将对象转换为json）
     *
     * @param obj 对象
     * @return String string
     */
    public static String parseObjectToJson(Serializable obj) {
        String json = null;
        try {
            // A serialization failure gives null, and parseListToJson and parseMapToJson follow
            // the same rule.
            json = mapper.writeValueAsString(obj);
        } catch (IOException e) {
            logger.warn(JSON_ERROR, e);
        }
        return json;
    }

    /**
     * list 转json（将list转换为json）
     *
     * @param list List
     * @param <E>  E
     * @return String string
     */
    public static <E extends Serializable> String parseListToJson(List<E> list) {
        String json = null;
        try {
            json = mapper.writeValueAsString(list);
        } catch (IOException e) {
            logger.warn(JSON_ERROR, e);
        }
        return json;
    }

    /**
     * Map转json（将Map转换为json）.
     *
     * @param map the map
     * @return String string
     */
    public static String parseMapToJson(Map<String, Object> map) {
        String json = null;
        try {
            json = mapper.writeValueAsString(map);
        } catch (IOException e) {
            logger.warn(JSON_ERROR, e);
        }
        return json;
    }
}
