/*
 * JPA entity for an OAuth client, stored in oauth_app, with a String key that BaseEntity generates
 * on persist. appKey is the required, unique column that findByAppKey searches. appSecret is
 * compared with the client's secret when a token is requested.
 */
package com.zendetro.framework.core.oauth.model;

import com.zendetro.framework.core.model.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * OAuth 客户端应用
 *
 */
@Entity
@Table(name = "oauth_app")
public class OAuthApp extends BaseEntity<String> {

    @Column(name = "app_name", length = 100)
    private String appName;

    /**
     * 客户端id（client_id）
     */
    @Column(name = "app_key", length = 64, nullable = false, unique = true)
    private String appKey;

    /**
     * 客户端安全KEY（client_secret）
     */
    @Column(name = "app_secret", length = 64, nullable = false)
    private String appSecret;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
