/*
 * Per-request filter that settles which session id a request will use, then wraps the request so
 * that getSession returns the Redis-backed session for that id. The id is read from the cookie
 * named by GlobalConstant.JSESSIONID. Downstream filters and servlets receive the wrapped request,
 * not the original.
 */
package com.zendetro.framework.filter;

import com.zendetro.framework.filter.session.redis.CustomerServletRequestWrapper;
import com.zendetro.framework.filter.session.redis.HttpSessionWrapper;
import com.zendetro.framework.utils.CookieUtil;
import com.zendetro.framework.utils.GlobalConstant;
import com.zendetro.framework.utils.StringUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 分布式Session过滤器
 */
public class SessionFilter extends OncePerRequestFilter implements Filter{
    /**
     * 处理session分布式
     *
     * @param request     the request
     * @param response    the response
     * @param filterChain the filter chain
     * @throws ServletException the servlet exception
     * @throws IOException      the io exception
     */
    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {

        // The conditions below short-circuit in order: a missing or empty cookie, or one whose
        // length is not 36, is replaced without building a probe wrapper; otherwise a probe
        // HttpSessionWrapper decides through isNew.
        String sid = CookieUtil.getCookieValue(request, GlobalConstant.JSESSIONID);
        // 只沿用Redis中已有的session，不采用客户端自选的id
        if (StringUtils.isEmpty(sid) || sid.length() != 36 || new HttpSessionWrapper(sid, null, request, response).isNew()) {
            sid = StringUtil.getUuid();
            CookieUtil.setCookie(response, GlobalConstant.JSESSIONID, sid, 3600);
        }
        CustomerServletRequestWrapper csrw = new CustomerServletRequestWrapper(sid, request, response);
        filterChain.doFilter(csrw, response);
    }
}
