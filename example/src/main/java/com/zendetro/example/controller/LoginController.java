/*
 * Serves the login view on GET. On POST it hands the credentials to the current Shiro subject.
 * After a successful login the session carries the logged-in state, which is why the tests read
 * the session cookie from this response.
 */
package com.zendetro.example.controller;

import com.zendetro.framework.core.controller.Response;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 登录：GET 显示登录页，POST 通过 Shiro 登录并返回 JSON 结果
 */
@Controller
public class LoginController {

    @RequestMapping(value = "/login", method = RequestMethod.GET)
    public String loginPage() {
        // This is a logical view name, resolved by the MVC view configuration.
        return "login";
    }

    @RequestMapping(value = "/login", method = RequestMethod.POST)
    public @ResponseBody Response<String> login(@RequestParam(defaultValue = "") String username,
                                                @RequestParam(defaultValue = "") String password) {
        // Absent parameters default to empty strings, so a missing field reaches Shiro as an empty
        // credential instead of failing at binding.
        try {
            SecurityUtils.getSubject().login(new UsernamePasswordToken(username, password));
            return new Response<>(0, "登录成功");
        } catch (AuthenticationException e) {
            // Code -1 means refused, and Shiro's message goes to the client as is. Exceptions
            // other than AuthenticationException are not caught here.
            return new Response<>(-1, e.getMessage());
        }
    }
}
