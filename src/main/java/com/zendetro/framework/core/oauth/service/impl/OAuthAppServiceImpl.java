/*
 * Service for OAuth client apps built on the generic service. createApp saves a new app with a
 * random key and secret inside a transaction, and findByAppKey looks one up by its appKey property
 * through the injected DAO.
 */
package com.zendetro.framework.core.oauth.service.impl;

import com.zendetro.framework.core.dao.GenericDao;
import com.zendetro.framework.core.oauth.model.OAuthApp;
import com.zendetro.framework.core.oauth.service.OAuthAppService;
import com.zendetro.framework.core.service.impl.GeneriServiceImpl;
import com.zendetro.framework.utils.Identities;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.transaction.annotation.Transactional;

/**
 * OAuthApp ServiceImpl
 *
 */
public class OAuthAppServiceImpl extends GeneriServiceImpl<OAuthApp, String> implements OAuthAppService {

    @Override
    @Transactional(readOnly = true)
    public OAuthApp findByAppKey(String appCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("appKey", appCode);
        // Single-property lookup on appKey; the column is unique, so at most one app matches.
        return genericDao.getByProperty(params);
    }

    @Override
    @Transactional
    public OAuthApp createApp(String appName) {
        OAuthApp app = new OAuthApp();
        app.setAppName(appName);
        // 新应用生成客户端id和安全KEY
        app.setAppKey(Identities.uuid2());
        app.setAppSecret(Identities.uuid2());
        return save(app);
    }

    @Override
    @Resource
    protected void setDao(GenericDao<OAuthApp, String> genericDao) {
        this.genericDao = genericDao;
    }
}
