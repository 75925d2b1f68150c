/*
 * Plain data holder for one string-valued field: its name, its current value, and a flag recording
 * whether the field carries the sensitive-replace annotation, with getters, setters and no other
 * logic.
 */
package com.zendetro.framework.core.sensitive.entity;

/**
 * 字符串属性字段值模型
 */
public class StringFieldModel {

    private String name;
    private String value;
    private boolean sensitiveReplaceAnnotation;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSensitiveReplaceAnnotation() {
        return sensitiveReplaceAnnotation;
    }

    public void setSensitiveReplaceAnnotation(boolean sensitiveReplaceAnnotation) {
        this.sensitiveReplaceAnnotation = sensitiveReplaceAnnotation;
    }
}
