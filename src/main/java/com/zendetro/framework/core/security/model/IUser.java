/*
 * Contract an application's user type implements for the security layer: an id, departments of
 * type D, roles of type R, an admin flag, a password, a userId and a Shiro AuthorizationInfo. It
 * extends Serializable, so implementations must keep their fields serializable.
 */
package com.zendetro.framework.core.security.model;

import java.io.Serializable;
import java.util.List;

import org.apache.shiro.authz.AuthorizationInfo;

/**
 * 用户在应用内的接口，应用如果要使用权限认证，需要实现该接口
 */
public interface IUser<D extends IDepartment, R extends IRole> extends Serializable{
    // 用户id：用户唯一id
    String getId();

    // 用户所属的部门信息
    List<D> getDeptList();
    void setDeptList(List<D> deptList);

    // 用户所关联的角色信息，其中存在与所属部门对应的默认角色
    List<R> getRoleList();
    void setRoleList(List<R> roleList);

    // 是否是管理员
    Boolean isAdmin();

    // 用户被认证后设置的权限信息
    AuthorizationInfo getAuthorizationInfo();
    /**
     * Holds the Shiro roles and permissions result; nothing in this interface fills it, so it
     * stays unset until a caller sets it.
     */
    void setAuthorizationInfo(AuthorizationInfo authorizationInfo);

    // 用户密码
    String getPassword();
    void setPassword(String password);

    // 用户的userId
    String getUserId();
    void setUserId(String userId);
}
