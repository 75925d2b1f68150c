/*
 * Shiro realm that authenticates username and password tokens through SecurityService and serves
 * authorization from the logged-in user object. On login the user's AuthorizationInfo is fetched
 * once and stored on the user, who becomes the principal. Later authorization checks read it back
 * from that principal without calling the service again. The returned credential is the user's
 * stored password, so Shiro's configured credentials matcher compares it with the submitted
 * password.
 */
package com.zendetro.framework.core.security;

import com.zendetro.framework.core.security.model.IUser;

import javax.annotation.Resource;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Shiro集成Shiro的Realm身份验证
 * <p/>
 */
public class ShiroRealm extends AuthorizingRealm {

    private static final Logger logger = LoggerFactory.getLogger(ShiroRealm.class);
    private static final String LOGIN_ERROR = "用户名或密码错误";

    @Resource
    private SecurityService securityService;

    /**
     * 为shiro提供用户权限信息
     *
     * @param principals
     * @return AuthorizationInfo
     */
    @Override
    public AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        // Takes the first principal recorded by this realm; if there is none, Iterator.next throws
        // NoSuchElementException rather than reaching the null check.
        IUser user = (IUser) principals.fromRealm(getName()).iterator().next();
        if (user != null) {
            return user.getAuthorizationInfo();
        }
        return null;
    }

    /**
     * 用户验证
     *
     * @param authcToken
     * @return AuthenticationInfo
     */
    @Override
    @Transactional(readOnly = true)
    public AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authcToken) {
        UsernamePasswordToken token = (UsernamePasswordToken) authcToken;

        String userName = token.getUsername();

        // A null or empty username is rejected before any lookup.
        if (userName == null || "".equals(userName)) throw new AuthenticationException("未输入用户名");

        IUser user;

        try {
            //查询用户信息
            user = securityService.login(userName, new String(token.getPassword()));
        } catch (Exception e) {
            logger.error("用户认证失败", e);
            throw new AuthenticationException(e.getMessage());
        }

        if (user != null) {
            AuthorizationInfo info = securityService.getAuthorizationInfoByUser(user);
            // The info must be attached before returning, because doGetAuthorizationInfo reads it
            // only from this principal.
            user.setAuthorizationInfo(info);
            return new SimpleAuthenticationInfo(user, user.getPassword(), getName());
        } else {
            // A null user gives one message for both a wrong name and a wrong password.
            throw new AuthenticationException(LOGIN_ERROR);
        }
    }
}
