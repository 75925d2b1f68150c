/*
 * Base for the example's web tests. It loads the root and MVC contexts as a parent-child hierarchy
 * over src/main/webapp. It then builds a MockMvc that runs each request through the filter chain,
 * ending in Shiro. Subclasses use newSession or login to get a JSESSIONID cookie and attach it to
 * later requests, which carries session and login state between calls.
 */
package com.zendetro.example;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.zendetro.framework.filter.CORSFilter;
import com.zendetro.framework.filter.SessionFilter;
import com.zendetro.framework.filter.XSSFilter;
import com.zendetro.framework.utils.GlobalConstant;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;
import org.springframework.web.multipart.support.MultipartFilter;

/**
 * The example's own Spring configuration, with its filters in web.xml's order.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({
        // The root context is the parent and the MVC context the child, so controllers can reach
        // services and DAOs but not the other way round.
        @ContextConfiguration("classpath:applicationContext.xml"),
        @ContextConfiguration("classpath:spring-mvc.xml")})
public abstract class AbstractWebTest {

    @Autowired
    protected WebApplicationContext wac;

    protected MockMvc mvc;

    @Before
    public void setUpMvc() {
        MultipartFilter multipartFilter = new MultipartFilter();
        // MultipartFilter finds its resolver through the servlet context, which a bare instance
        // lacks outside a container.
        multipartFilter.setServletContext(wac.getServletContext());
        // Filters run in the listed order. The encoding has to be set before anything reads
        // parameters, and multipart parsing has to come before the filters after it, so they see
        // the parsed request.
        mvc = MockMvcBuilders.webAppContextSetup(wac)
                .addFilters(new CharacterEncodingFilter("UTF-8", true), new CORSFilter(), new SessionFilter(),
                        multipartFilter, new XSSFilter(), wac.getBean("shiroFilter", Filter.class))
                .build();
    }

    /** A new distributed session: the cookie that SessionFilter gives the first request. */
    protected Cookie newSession() throws Exception {
        return mvc.perform(get("/login")).andReturn().getResponse().getCookie(GlobalConstant.JSESSIONID);
    }

    /** A session logged in as the given seeded user: the cookie that the login request gives. */
    protected Cookie login(String username, String password) throws Exception {
        return mvc.perform(post("/login").param("username", username).param("password", password))
                .andReturn().getResponse().getCookie(GlobalConstant.JSESSIONID);
    }
}
