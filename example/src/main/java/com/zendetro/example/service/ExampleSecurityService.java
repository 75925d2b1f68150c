/*
 * Backs the framework's SecurityService with the example's tables. The filter chain section merges
 * stored UrlRule rows with fixed entries. login compares an MD5 digest of the typed password.
 * Authorization is built from a user's comma lists. Both login and the authorization lookup depend
 * on getUserByUserid.
 */
package com.zendetro.example.service;

import com.zendetro.example.dao.UrlRuleDao;
import com.zendetro.example.dao.UserDao;
import com.zendetro.example.model.UrlRule;
import com.zendetro.example.model.User;
import com.zendetro.framework.core.security.SecurityService;
import com.zendetro.framework.utils.Encodes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.config.Ini;
import org.springframework.stereotype.Service;

/**
 * 示例的安全服务：用户、角色、权限与 URL 规则来自数据库
 */
@Service("securityService")
public class ExampleSecurityService implements SecurityService<User> {

    @Resource
    private UserDao userDao;

    @Resource
    private UrlRuleDao urlRuleDao;

    /**
     * 数据库中的规则在前，XML 中的 fixed 规则在后
     */
    @Override
    public Ini.Section getFilterChainDefinitionFromDb(Ini.Section fixed) {
        Ini.Section section = new Ini().addSection(Ini.DEFAULT_SECTION_NAME);
        for (UrlRule rule : urlRuleDao.findAll()) {
            section.put(rule.getUrl(), rule.getFilters());
        }
        for (Map.Entry<String, String> entry : fixed.entrySet()) {
            section.putIfAbsent(entry.getKey(), entry.getValue());
        }
        return section;
    }

    @Override
    public User login(String identifier, String passwordClient) {
        User user = getUserByUserid(identifier);
        // Returns null both for an unknown user and for a wrong password, so the caller gets no
        // hint which one failed. The digest is compared as a hex string.
        if (user != null && Encodes.encodeMD5(passwordClient).equals(user.getPassword())) {
            return user;
        }
        return null;
    }

    @Override
    public AuthorizationInfo getAuthorizationInfoByUser(User user) {
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        if (StringUtils.isNotBlank(user.getRoles())) {
            // For example, roles "admin,editor" adds the roles admin and editor. Null or blank
            // strings add nothing.
            info.addRoles(Arrays.asList(user.getRoles().split(",")));
        }
        if (StringUtils.isNotBlank(user.getPermissions())) {
            info.addStringPermissions(Arrays.asList(user.getPermissions().split(",")));
        }
        return info;
    }

    @Override
    public User getUserByUserid(String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        // userId is unique in the table, so this single-entry property lookup matches at most one
        // user.
        return userDao.getByProperty(params);
    }
}
