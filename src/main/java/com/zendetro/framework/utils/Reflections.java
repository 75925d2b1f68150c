/*
 * Property calls create a fresh BeanWrapper each time, so no state is kept between calls; both
 * field calls share getAccessibleField for the lookup.
 */
package com.zendetro.framework.utils;

import java.lang.reflect.Field;

import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.util.ReflectionUtils;

/**
 * 反射工具：按属性调用 getter/setter，按字段（包括父类字段）直接读写
 */
public final class Reflections {

    private Reflections() {
    }

    /**
     * 调用属性的 getter 方法
     */
    public static Object invokeGetter(Object obj, String propertyName) {
        return PropertyAccessorFactory.forBeanPropertyAccess(obj).getPropertyValue(propertyName);
    }

    /**
     * 调用属性的 setter 方法
     */
    public static void invokeSetter(Object obj, String propertyName, Object value) {
        // BeanWrapper converts value to the property's type where it can, so "5" can be set on an
        // Integer property, and a nested path such as a.b reaches into child beans.
        PropertyAccessorFactory.forBeanPropertyAccess(obj).setPropertyValue(propertyName, value);
    }

    /**
     * 直接读取对象字段值，不经过 getter
     */
    public static Object getFieldValue(Object obj, String fieldName) {
        return ReflectionUtils.getField(getAccessibleField(obj, fieldName), obj);
    }

    /**
     * 直接设置对象字段值，不经过 setter
     */
    public static void setFieldValue(Object obj, String fieldName, Object value) {
        ReflectionUtils.setField(getAccessibleField(obj, fieldName), obj, value);
    }

    private static Field getAccessibleField(Object obj, String fieldName) {
        // findField walks up the superclasses; a missing field throws IllegalArgumentException
        // naming it, and makeAccessible lets private fields be read and written.
        Field field = ReflectionUtils.findField(obj.getClass(), fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Could not find field [" + fieldName + "] on target [" + obj + "]");
        }
        ReflectionUtils.makeAccessible(field);
        return field;
    }
}
