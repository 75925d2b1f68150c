/*
 * Service contract for OAuth client applications keyed by String id, adding lookup by app code and
 * creation from an application name to GeneriService.
 */
package com.zendetro.framework.core.oauth.service;

import com.zendetro.framework.core.oauth.model.OAuthApp;
import com.zendetro.framework.core.service.GeneriService;

public interface OAuthAppService extends GeneriService<OAuthApp,String> {
    /**
     * 根据appCode查询应用
     * @param appCode
     * @return
     */
    public OAuthApp findByAppKey(String appCode);

    /**
     * 创建一个新的应用
     * @param appName 应用名
     * @return
     */
    public OAuthApp createApp(String appName);
}
