/*
 * Uses Spring's BeanWrapper to read each property that has a getter; destinationClass is never
 * consulted, and mapList simply calls map for each element, so null elements become null entries.
 */
package com.zendetro.framework.utils;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * 对象转换工具：把 bean 的可读属性按名称转为 Map，值保持原类型，null 也保留
 */
public final class BeanMapper {

    private BeanMapper() {
    }

    /**
     * 把 bean 转为 destinationClass（Map）
     */
    @SuppressWarnings("unchecked")
    public static <T> T map(Object source, Class<T> destinationClass) {
        if (source == null) {
            return null;
        }
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(source);
        Map<String, Object> map = new HashMap<>();
        for (PropertyDescriptor pd : wrapper.getPropertyDescriptors()) {
            // getClass counts as a readable property named class, so it is skipped; a bean whose
            // getName returns "a" and getQty returns null maps to {name=a, qty=null}.
            if (pd.getReadMethod() != null && !"class".equals(pd.getName())) {
                map.put(pd.getName(), wrapper.getPropertyValue(pd.getName()));
            }
        }
        // The result is always a HashMap cast unchecked to T, so T must be a Map type or the
        // caller's assignment throws ClassCastException.
        return (T) map;
    }

    /**
     * 把 bean 列表逐个转为 destinationClass（Map）
     */
    public static <T> List<T> mapList(Collection<?> sourceList, Class<T> destinationClass) {
        List<T> list = new ArrayList<>();
        for (Object source : sourceList) {
            list.add(map(source, destinationClass));
        }
        return list;
    }
}
