/*
 * Contract the Shiro integration uses for users of type U. login returns the matching user or
 * null, and getAuthorizationInfoByUser builds that user's roles and permissions; ShiroRealm calls
 * these two in that order. getUserByUserid looks a user up by id, and
 * getFilterChainDefinitionFromDb builds the URL filter-chain section from database permissions
 * together with the fixed section.
 */
package com.zendetro.framework.core.security;

import com.zendetro.framework.core.security.model.IUser;

import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.config.Ini;

public interface SecurityService<U extends IUser> {
    /**
     * 该方法是Shiro权限配置的关键
     * 从数据库中获取权限并封装到Ini类型的对象
     * @param fixed xml文件中通过fixed定义的Ini配置
     * @return section
     */
    public Ini.Section getFilterChainDefinitionFromDb(Ini.Section fixed);

    /**
     * 验证用户名和密码是否正确
     *
     * @param identifier
     * @param passwordClient
     * @return 如果登陆成功则返回一个用户对象，否则返回null
     */
    public U login(String identifier, String passwordClient);

    /**
     * 根据IUser对象获取权限对象(该对象包含了所有角色以及权限子项)
     *
     * @param iUser
     * @return AuthorizationInfo
     */
    public AuthorizationInfo getAuthorizationInfoByUser(U iUser);

    /**
     * 根据userId获取用户对象
     *
     * @param userId
     * @return IUser
     */
    public U getUserByUserid(String userId);
}
