/*
 * Posts form-encoded requests to /accessToken and checks status codes and error names. A valid
 * code used with a freshly created app yields a token bound to the code's user, while a wrong
 * client, secret, code or grant type is refused. Codes are stored directly with
 * OAuthService.addAuthCode, and the error cases use the seeded example-app client and its secret.
 */
package com.zendetro.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendetro.framework.core.oauth.model.OAuthApp;
import com.zendetro.framework.core.oauth.service.OAuthAppService;
import com.zendetro.framework.core.oauth.service.OAuthService;
import com.zendetro.framework.utils.Identities;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * OAuth2 /accessToken: authorization_code grant and its error answers.
 */
public class OAuthTokenWebTest extends AbstractWebTest {

    @Resource
    private OAuthService oAuthService;
    @Resource
    private OAuthAppService oAuthAppService;

    /**
     * A null grantType leaves grant_type out entirely, to test a missing parameter; redirect_uri
     * is the same on every call.
     */
    private MockHttpServletResponse token(String grantType, String clientId, String secret, String code) throws Exception {
        MockHttpServletRequestBuilder req = post("/accessToken").contentType(MediaType.APPLICATION_FORM_URLENCODED)
                .param("client_id", clientId).param("client_secret", secret)
                .param("code", code).param("redirect_uri", "http://client/cb");
        if (grantType != null) {
            req.param("grant_type", grantType);
        }
        return mvc.perform(req).andReturn().getResponse();
    }

    @Test
    public void codeOfCreatedAppGivesTokenOfItsUser() throws Exception {
        OAuthApp app = oAuthAppService.createApp("test-app");
        // The generated appKey must find the same app again through findByAppKey.
        assertEquals(app.getId(), oAuthAppService.findByAppKey(app.getAppKey()).getId());
        // A random code stored for user editor; it lives expireIn seconds.
        String code = oAuthService.addAuthCode(Identities.uuid2(), "editor");

        MockHttpServletResponse res = token("authorization_code", app.getAppKey(), app.getAppSecret(), code);
        assertEquals(200, res.getStatus());
        JsonNode json = new ObjectMapper().readTree(res.getContentAsString());
        // 3600 is OAuthServiceImpl's default expireIn, so the token lives as long as a code.
        assertEquals(3600, json.get("expires_in").asLong());
        String accessToken = json.get("access_token").asText();
        assertTrue(oAuthService.checkAccessToken(accessToken));
        // The token maps to the username stored with the code.
        assertEquals("editor", oAuthService.getUsernameByAccessToken(accessToken));
    }

    @Test
    public void badClientSecretCodeOrGrantTypeAreRefused() throws Exception {
        String code = oAuthService.addAuthCode(Identities.uuid2(), "admin");
        // An unknown client gives 400 with invalid_client, and a known client with a wrong secret
        // gives 401 with unauthorized_client.
        MockHttpServletResponse res = token("authorization_code", "no-such-app", "example-secret", code);
        assertEquals(400, res.getStatus());
        assertTrue(res.getContentAsString().contains("invalid_client"));
        res = token("authorization_code", "example-app", "wrong-secret", code);
        assertEquals(401, res.getStatus());
        assertTrue(res.getContentAsString().contains("unauthorized_client"));
        // An unknown code gives 400 with invalid_grant.
        res = token("authorization_code", "example-app", "example-secret", "no-such-code");
        assertEquals(400, res.getStatus());
        assertTrue(res.getContentAsString().contains("invalid_grant"));
        // A missing grant_type alone gives 400.
        assertEquals(400, token(null, "example-app", "example-secret", code).getStatus());
        // another app's secret, and a grant type other than the code
        res = token("authorization_code", "example-app", oAuthAppService.createApp("other").getAppSecret(), code);
        // checkAppSecret compares against the app found by this client_id, so a secret valid for
        // another app gives 401.
        assertEquals(401, res.getStatus());
        // client_credentials is refused with invalid_grant even when the code is valid.
        res = token("client_credentials", "example-app", "example-secret", code);
        assertEquals(400, res.getStatus());
        assertTrue(res.getContentAsString().contains("invalid_grant"));
    }
}
