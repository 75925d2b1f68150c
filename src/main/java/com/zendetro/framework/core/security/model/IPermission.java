/*
 * Permission contract linking a resource, classified by ResourceType, to the roles allowed to
 * access it.
 */
package com.zendetro.framework.core.security.model;

import java.util.List;

/**
 * 定义权限
 */
public interface IPermission {
    // 有权访问此资源的角色列表
    List<IRole> getRoleList();
    void setRoleList(List<IRole> roleList);

    // 资源类型：菜单、菜单中的元素、页面按钮
    ResourceType getResourceType();
    void setResourceType(ResourceType resourceType);
}
