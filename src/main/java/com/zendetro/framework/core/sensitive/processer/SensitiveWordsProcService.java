/*
 * Rewrites the String fields of an object that carry @SensitiveWordsReplace. sensitiveWordsReplace
 * first reads every String field declared directly on the object's runtime class through its
 * public getter, keeping the non-null values with a flag for the annotation. annotationMode then
 * sends each flagged value to the Spring bean named "sensitiveProcesser" and writes the result
 * back through the public setter. Inherited fields are not visited, because only getDeclaredFields
 * is used. Any reflection failure surfaces as SensitiveWordsProcException.
 */
package com.zendetro.framework.core.sensitive.processer;

import com.zendetro.framework.core.sensitive.annotation.SensitiveWordsReplace;
import com.zendetro.framework.core.sensitive.entity.StringFieldModel;
import com.zendetro.framework.core.sensitive.exception.SensitiveWordsProcException;
import com.zendetro.framework.utils.SpringContextUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 敏感词通用处理方法
 */
@Service
public class SensitiveWordsProcService {

    /**
     * getFieldValueByName
     *
     * @description 根据字段名得到属性值
     * @param fieldName  字段名
     * @param o  对象
     * @return 属性值
     */
    private Object getFieldValueByName(String fieldName, Object o) {
        try {
            // The getter name is built JavaBean style: field "title" gives "getTitle". A field
            // with no matching public no-arg getter makes getMethod throw, and the exception is
            // wrapped.
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            String getter = "get" + firstLetter + fieldName.substring(1);
            Method method = o.getClass().getMethod(getter);
            return method.invoke(o);
        } catch (Exception e) {
            throw new SensitiveWordsProcException(e);
        }
    }

    /**
     * getStringFieldModel
     *
     * @description 获取目标属性字段值模型
     * @param field  字段
     * @param o  对象
     * @return entity.StringFieldModel
     */
    private StringFieldModel getStringFieldModel(Field field, Object o) {
        StringFieldModel stringFieldModel = new StringFieldModel();
        stringFieldModel.setName(field.getName());
        // A null value returns null, so null fields are never handed to the processor. The getter
        // runs twice when the value is non-null.
        if (null != getFieldValueByName(field.getName(), o)) {
            stringFieldModel.setValue(getFieldValueByName(field.getName(), o).toString());
            // Defaults to false, so only fields found to carry the annotation in the loop below
            // are rewritten later.
            stringFieldModel.setSensitiveReplaceAnnotation(false);
            Annotation[] annotations = field.getAnnotations();
            if (annotations.length > 0) {
                for (Annotation annotation : annotations) {
                    if (annotation instanceof SensitiveWordsReplace) {
                        stringFieldModel.setSensitiveReplaceAnnotation(true);
                    }
                }
            }
            return stringFieldModel;
        } else {
            return null;
        }
    }

    /**
     * getStringFiledsInfo
     *
     * @description 获取目标对象中属性为String字段的值
     * @param detectObj  目标实体
     * @return list
     */
    private List<StringFieldModel> getStringFiledsInfo(Object detectObj) {
        Field fields[] = detectObj.getClass().getDeclaredFields();
        List<StringFieldModel> list = new ArrayList<StringFieldModel>();
        for (Field field : fields) {
            String type = field.getType().toString();
            // The toString form of a Class is "class " followed by its name, so only fields
            // declared as exactly java.lang.String qualify.
            if ("class java.lang.String".equals(type)) {
                StringFieldModel stringFieldModel = getStringFieldModel(field, detectObj);
                if (null != stringFieldModel) {
                    list.add(stringFieldModel);
                }
            }
        }
        return list;
    }

    /**
     * setFieldValueByName
     *
     * @description 根据字段名字给对象字段赋予指定值
     * @param fieldName  字段
     * @param o  实体
     * @param fieldValue  目标值
     */
    private void setFieldValueByName(String fieldName, Object o, String fieldValue) {
        try {
            // Mirrors the getter naming, so field "title" gives setTitle(String). The setter must
            // be public and take exactly one String parameter, or the lookup throws and the
            // failure is wrapped.
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            String setter = "set" + firstLetter + fieldName.substring(1);
            Method method = o.getClass().getMethod(setter, String.class);
            method.invoke(o, fieldValue);
        } catch (Exception e) {
            throw new SensitiveWordsProcException(e);
        }
    }

    /**
     * 注解替换模式
     *
     * @description 注解替换模式
     */
    private void annotationMode(List<StringFieldModel> stringFieldLists, String targetStr, Object detectObj) {
        // The processor is fetched by bean name on every call, so a bean registered as
        // "sensitiveProcesser" that implements Processer must exist in the Spring context.
        Processer sensitiveProcesser = (Processer) SpringContextUtil.getBean("sensitiveProcesser");
        for (StringFieldModel stringFieldModel : stringFieldLists) {
            if (stringFieldModel.isSensitiveReplaceAnnotation()) {
                // The stored value is the string read earlier, not a fresh read, so the
                // replacement uses the field's state at collection time.
                String newValue = sensitiveProcesser.replace(stringFieldModel.getValue(), targetStr);
                setFieldValueByName(stringFieldModel.getName(), detectObj, newValue);
            }
        }
    }

    /**
     * sensitiveWordsReplace
     *
     * @description 敏感词过滤
     * @description 注释判断模式
     * @param detectObj  实体
     * @param targetStr 敏感词目标替换模式
     *         方案A：[/*]-->[*]
     *         方案B：*****
     *         方案C：null
     *         方案D：（可根据实际情况自定义实现）
     */
    public void sensitiveWordsReplace(Object detectObj, String targetStr) {
        // All values are collected before any setter runs, so each write depends only on the
        // original field values.
        List<StringFieldModel> stringFieldLists = getStringFiledsInfo(detectObj);
        annotationMode(stringFieldLists, targetStr, detectObj);
    }
}
