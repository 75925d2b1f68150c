package com.zendetro.framework.core.security.model;

import java.util.List;

/**
 * 部门层次关系接口
 *
 * @param <D> 部门实体类型
 * @param <R> 角色实体类型，一个部门有多个默认角色
 */
public interface IDepartment<D extends IDepartment, R extends IRole> {
    // 部门父子层次关系
    D getParentDept();
    void setParentDept(D parentDept);

    // 部门的默认角色列表
    List<R> getDeptRoleList();
    /**
     * These are the department's default roles; a user's role list includes the defaults of its
     * departments.
     */
    void setDeptRoleList(List<R> roleList);

}
