/*
 * Three resource kinds, MENU, ELEMENT and BUTTON, each built with an integer code of 0, 1 or 2.
 */
package com.zendetro.framework.core.security.model;

/**
 * 资源类型定义
 */
public enum ResourceType {
    MENU(0),  // 菜单不是权限资源，作为一种视图容器而存在，实际的资源挂在菜单之下
    ELEMENT(1), // 菜单中的如URL,对应一种功能或者子页面
    BUTTON(2);

    private Integer type;

    private ResourceType(Integer type) {
        this.type = type;
    }
}
