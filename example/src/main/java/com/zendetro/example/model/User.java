/*
 * JPA user stored in ex_user with a unique userId. ExampleSecurityService finds a user by userId,
 * compares the MD5 hex of the typed password with password, and splits roles and permissions on
 * commas into an AuthorizationInfo. The department list, role list and authorization info are
 * transient, so they are filled at runtime and never written to the table.
 */
package com.zendetro.example.model;

import com.zendetro.framework.core.model.BaseEntity;
import com.zendetro.framework.core.security.model.IDepartment;
import com.zendetro.framework.core.security.model.IRole;
import com.zendetro.framework.core.security.model.IUser;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.shiro.authz.AuthorizationInfo;

/**
 * 示例用户：roles、permissions 为逗号分隔的角色与权限
 */
@Entity
@Table(name = "ex_user")
public class User extends BaseEntity<String> implements IUser<IDepartment, IRole> {

    @Column(name = "user_id", length = 50, unique = true)
    private String userId;

    /**
     * MD5 摘要（十六进制）
     */
    @Column(name = "password", length = 32)
    private String password;

    @Column(name = "roles", length = 200)
    private String roles;

    @Column(name = "permissions", length = 200)
    private String permissions;

    /**
     * Transient fields are not stored, so every freshly loaded user starts with them null.
     */
    @Transient
    private List<IDepartment> deptList;

    @Transient
    private List<IRole> roleList;

    @Transient
    private AuthorizationInfo authorizationInfo;

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    public String getRoles() {
        return roles;
    }

    public String getPermissions() {
        return permissions;
    }

    @Override
    public List<IDepartment> getDeptList() {
        return deptList;
    }

    @Override
    public void setDeptList(List<IDepartment> deptList) {
        this.deptList = deptList;
    }

    @Override
    public List<IRole> getRoleList() {
        return roleList;
    }

    @Override
    public void setRoleList(List<IRole> roleList) {
        this.roleList = roleList;
    }

    @Override
    public Boolean isAdmin() {
        // Tests the raw comma list as text. Roles "admin,editor" gives true, and null roles give
        // false.
        return roles != null && roles.contains("admin");
    }

    @Override
    public AuthorizationInfo getAuthorizationInfo() {
        return authorizationInfo;
    }

    @Override
    public void setAuthorizationInfo(AuthorizationInfo authorizationInfo) {
        this.authorizationInfo = authorizationInfo;
    }
}
