/*
 * Menu contract that exposes and sets the list of permissions attached to a menu.
 */
package com.zendetro.framework.core.security.model;

import java.util.List;

/**
 * 菜单定义
 */
public interface IMenu {
    // 菜单权限
    List<IPermission> getPermissionList();
    void setPermissionList(List<IPermission> permissionList);
}
