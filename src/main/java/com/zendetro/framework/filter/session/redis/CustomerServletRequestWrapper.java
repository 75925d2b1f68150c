/*
 * Request wrapper whose getSession methods return an HttpSessionWrapper bound to a given session
 * id instead of the container session. The three-argument constructor, which SessionFilter uses,
 * builds that wrapper at once. The other constructors leave request, response and session unset,
 * so a wrapper is made only later by getSession, and then with null request and response.
 */
package com.zendetro.framework.filter.session.redis;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 自定义http request 接收Redis Session
 */
public class CustomerServletRequestWrapper extends HttpServletRequestWrapper{
    /**
     * 原始 request
     */
    private HttpServletRequest request;

    /**
     * 原始 response
     */
    private HttpServletResponse response;
    private HttpSession session;

    /*session id */
    private String sid = "";

    public CustomerServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    public CustomerServletRequestWrapper(String sid, HttpServletRequest request){
        super(request);
        this.sid = sid;
    }

    /**
     * 构造方法 传入 request 接收Redis Session，用于分布式
     *
     * @param sid      sessionId
     * @param request  基本的HttpServletRequest
     * @param response 基本的HttpServletResponse
     */
    public CustomerServletRequestWrapper(String sid, HttpServletRequest request, HttpServletResponse response) {
        super(request);
        this.request = request;
        this.response = response;
        this.sid = sid;
        // Building eagerly means getSession(false) returns a session object even when the
        // container has no session, since a null container session is wrapped as well.
        if (session == null) {
            session = new HttpSessionWrapper(sid, super.getSession(false), request, response);
        }
    }

    /**
     * 重写 保存session
     *
     * @param create 是否新建
     * @return HttpSession session
     */
    @Override
    public HttpSession getSession(boolean create) {
        // With no wrapper yet, false returns null as the servlet contract does, and true creates
        // and wraps the container session; getSession() behaves like getSession(true).
        if (session == null && create) {
            session = new HttpSessionWrapper(sid, super.getSession(create), this.request, this.response);
        }else if(session == null && !create){
            return null;
        }
        return session;
    }

    @Override
    public HttpSession getSession() {
        if (session == null) {
            session = new HttpSessionWrapper(sid, super.getSession(), this.request, this.response);
        }
        return session;
    }
}
