/*
 * Checks login and URL authorization through mvc. An anonymous request is redirected to /login,
 * and failed logins return a message in the msg field. An admin can read and save articles, with
 * creatorId filled from its user. An editor's delete is refused with 401, while the admin's delete
 * succeeds.
 */
package com.zendetro.example;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Shiro through the example's SecurityService: login, URL rules from the database, creatorId.
 */
public class ShiroWebTest extends AbstractWebTest {

    private JsonNode json(MockHttpServletResponse res) throws Exception {
        return new ObjectMapper().readTree(res.getContentAsString());
    }

    /**
     * Each attempt posts with a new session cookie and returns only the msg field of the JSON
     * answer.
     */
    private String loginMsg(String username, String password) throws Exception {
        return json(mvc.perform(post("/login").cookie(newSession()).param("username", username)
                .param("password", password)).andReturn().getResponse()).get("msg").asText();
    }

    @Test
    public void loginRulesFromDbAndCreator() throws Exception {
        MockHttpServletResponse res = mvc.perform(get("/article/get/a1").cookie(newSession())).andReturn().getResponse();
        assertEquals(302, res.getStatus());
        assertEquals("/login", res.getRedirectedUrl());
        // A wrong password and an empty username give different messages, checked word for word.
        assertEquals("用户名或密码错误", loginMsg("admin", "wrong"));
        assertEquals("未输入用户名", loginMsg("", "admin123"));

        Cookie admin = login("admin", "admin123");
        assertEquals(200, mvc.perform(get("/article/get/a1").cookie(admin)).andReturn().getResponse().getStatus());
        Object token = mvc.perform(get("/article/").param("method", "edit").cookie(admin))
                .andReturn().getRequest().getAttribute("CSRFToken");
        JsonNode saved = json(mvc.perform(post("/article/save").cookie(admin).param("title", "shiro-test")
                .param("CSRFToken", (String) token)).andReturn().getResponse()).get("data");
        // creatorId is filled on save from the logged-in admin, as the value u1 rather than the
        // login name.
        assertEquals("u1", saved.get("creatorId").asText());

        String delete = "/article/delete/" + saved.get("id").asText();
        // The editor's delete, sent without a CSRF token, gets 401.
        assertEquals(401, mvc.perform(post(delete).cookie(login("editor", "editor123"))).andReturn().getResponse().getStatus());
        token = mvc.perform(get("/article/").param("method", "edit").cookie(admin)).andReturn().getRequest().getAttribute("CSRFToken");
        // code 0 is success in the Response convention.
        assertEquals(0, json(mvc.perform(post(delete).cookie(admin).param("CSRFToken", (String) token))
                .andReturn().getResponse()).get("code").asInt());
    }
}
