/*
 * Contract for storing and checking OAuth authorization codes and access tokens, each bound to a
 * username, plus checks of a client's id and secret. AccessTokenController calls checkAppCode,
 * checkAppSecret and checkAuthCode in that order, then getUsernameByAuthCode and addAccessToken,
 * and reports getExpireIn as the token lifetime. addAuthCode, checkAccessToken and
 * getUsernameByAccessToken are not used by that controller.
 */
package com.zendetro.framework.core.oauth.service;

public interface OAuthService {
    /**
     * 添加一个（username, accessToken）的记录到存储中并返回
     * accessToken
     *
     * @param username
     */
    public String addAccessToken(String accessToken, String username);

    /**
     * 生成一个authCode的授权码
     *
     * @param authCode
     * @return
     */
    public String addAuthCode(String authCode, String username);

    /**
     * 检查authCode是否存在（是否有效）
     *
     * @param authCode
     * @return
     */
    public boolean checkAuthCode(String authCode);

    /**
     * 检查accessToken是否有效
     *
     * @param accessToken
     * @return
     */
    public boolean checkAccessToken(String accessToken);

    /**
     * 根据authCode获取用户名
     *
     * @param authCode
     * @return
     */
    public String getUsernameByAuthCode(String authCode);

    /**
     * 根据accessToken获取用户名
     *
     * @param accessToken
     * @return
     */
    public String getUsernameByAccessToken(String accessToken);

    /**
     * 获取accessToken过期时间
     *
     * @return
     */
    public long getExpireIn();

    /**
     * 检查客户端id是否存在
     *
     * @param appCode
     * @return
     */
    public boolean checkAppCode(String appCode);

    /**
     * 检查客户端安全KEY是否正确
     *
     * @param appCode 客户端id
     * @param appSecret
     * @return
     */
    public boolean checkAppSecret(String appCode, String appSecret);
}
