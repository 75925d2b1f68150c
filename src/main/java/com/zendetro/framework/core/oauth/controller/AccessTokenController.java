/*
 * Spring MVC endpoint at /accessToken that issues OAuth2 access tokens with Apache Oltu for the
 * authorization-code grant. The request is parsed into an OAuthTokenRequest, then checked against
 * OAuthService in a fixed order: client id, client secret, grant type together with the
 * authorization code. Each failed check returns early with a JSON error body and its status code.
 * On success a new token is generated, stored against the username found by the code, and returned
 * with its lifetime. Oltu problems become a 400 response, and system errors are wrapped in
 * OAuthException.
 */
package com.zendetro.framework.core.oauth.controller;

import com.zendetro.framework.core.oauth.model.OAuthException;
import com.zendetro.framework.core.oauth.service.OAuthService;
import com.zendetro.framework.core.security.SecurityService;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.oltu.oauth2.as.issuer.MD5Generator;
import org.apache.oltu.oauth2.as.issuer.OAuthIssuer;
import org.apache.oltu.oauth2.as.issuer.OAuthIssuerImpl;
import org.apache.oltu.oauth2.as.request.OAuthTokenRequest;
import org.apache.oltu.oauth2.as.response.OAuthASResponse;
import org.apache.oltu.oauth2.common.OAuth;
import org.apache.oltu.oauth2.common.error.OAuthError;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.OAuthResponse;
import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Description:AccessToken
 *
 */
@Controller
public class AccessTokenController {
    /**
     * Header name and value added to every OAuthResponse built below.
     */
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_TYPE_VALUE = "text/plain;charset=UTF-8";
    @Resource
    private OAuthService oAuthService;
    @Resource
    private SecurityService securityService;

    /**
     * No HTTP method is restricted here; the OAuthTokenRequest constructor parses the request and
     * throws OAuthProblemException if it is malformed, which the first catch turns into a 400.
     */
    @RequestMapping("/accessToken")
    public HttpEntity token(HttpServletRequest request) throws OAuthException {
        try {
            OAuthTokenRequest oauthRequest = new OAuthTokenRequest(request);

            //检查提交的客户端id是否正确
            if (!oAuthService.checkAppCode(oauthRequest.getClientId())) {
                OAuthResponse response = OAuthASResponse
                        .errorResponse(HttpServletResponse.SC_BAD_REQUEST)
                        .setError(OAuthError.TokenResponse.INVALID_CLIENT)
                        .setErrorDescription("未知的应用")
                        .buildJSONMessage();
                response.addHeader(CONTENT_TYPE,CONTENT_TYPE_VALUE);
                // HttpStatus.valueOf maps the numeric status back to Spring's enum, e.g. 400 to
                // BAD_REQUEST; the same pattern is used for every response.
                return new ResponseEntity(response.getBody(), HttpStatus.valueOf(response.getResponseStatus()));
            }

            // 检查客户端安全KEY是否正确
            if (!oAuthService.checkAppSecret(oauthRequest.getClientId(), oauthRequest.getClientSecret())) {
                OAuthResponse response = OAuthASResponse
                        .errorResponse(HttpServletResponse.SC_UNAUTHORIZED)
                        .setError(OAuthError.TokenResponse.UNAUTHORIZED_CLIENT)
                        .setErrorDescription("未知的应用")
                        .buildJSONMessage();
                response.addHeader(CONTENT_TYPE,CONTENT_TYPE_VALUE);
                return new ResponseEntity(response.getBody(), HttpStatus.valueOf(response.getResponseStatus()));
            }

            String authCode = oauthRequest.getParam(OAuth.OAUTH_CODE);
            // 检查验证类型,只支持AUTHORIZATION_CODE类型
            if (!oauthRequest.getParam(OAuth.OAUTH_GRANT_TYPE).equals(GrantType.AUTHORIZATION_CODE.toString())
                    || !oAuthService.checkAuthCode(authCode)) {
                OAuthResponse response = OAuthASResponse
                        .errorResponse(HttpServletResponse.SC_BAD_REQUEST)
                        .setError(OAuthError.TokenResponse.INVALID_GRANT)
                        .setErrorDescription("错误的授权码")
                        .buildJSONMessage();
                response.addHeader(CONTENT_TYPE,CONTENT_TYPE_VALUE);
                return new ResponseEntity(response.getBody(), HttpStatus.valueOf(response.getResponseStatus()));
            }
            // 生成Access Token
            OAuthIssuer oauthIssuerImpl = new OAuthIssuerImpl(new MD5Generator());
            final String accessToken = oauthIssuerImpl.accessToken();
            // The token is stored, bound to the code's username, before the response is built, so
            // it is valid as soon as the client receives it.
            oAuthService.addAccessToken(accessToken, oAuthService.getUsernameByAuthCode(authCode));
            // 生成OAuth响应
            OAuthResponse response = OAuthASResponse
                    .tokenResponse(HttpServletResponse.SC_OK)
                    .setAccessToken(accessToken)
                    .setExpiresIn(String.valueOf(oAuthService.getExpireIn()))
                    .buildJSONMessage();
            response.addHeader(CONTENT_TYPE,CONTENT_TYPE_VALUE);
            // 根据OAuthResponse返回ResponseEntity响应
            return new ResponseEntity(response.getBody(), HttpStatus.valueOf(response.getResponseStatus()));
        } catch (OAuthProblemException e) {
            try {
                OAuthResponse res = OAuthASResponse
                        .errorResponse(HttpServletResponse.SC_BAD_REQUEST).error(e)
                        .buildJSONMessage();
                res.addHeader(CONTENT_TYPE,CONTENT_TYPE_VALUE);
                return new ResponseEntity(res.getBody(), HttpStatus.valueOf(res.getResponseStatus()));
            } catch (OAuthSystemException ose) {
                throw new OAuthException(ose);
            }
        } catch (OAuthSystemException ose) {
            throw new OAuthException(ose);
        }
    }
}
