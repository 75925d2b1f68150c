/*
 * Request wrapper that HTML-escapes parameter values on each read through getParameter and
 * getParameterValues, for example turning <b> into &lt;b&gt;. It keeps the wrapped request so
 * callers can still reach it, notably to use the multipart API that the wrapper itself does not
 * expose.
 */
package com.zendetro.framework.filter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.util.HtmlUtils;

/**
 * 对请求参数值进行 HTML 转义的 request 包装类
 */
public class EscapeScriptwrapper extends HttpServletRequestWrapper {

    private HttpServletRequest origRequest;

    public EscapeScriptwrapper(HttpServletRequest request) {
        super(request);
        this.origRequest = request;
    }

    @Override
    public String getParameter(String name) {
        String value = super.getParameter(name);
        return value == null ? null : HtmlUtils.htmlEscape(value);
    }

    @Override
    public String[] getParameterValues(String name) {
        String[] values = super.getParameterValues(name);
        if (values == null) {
            return null;
        }
        // A new array is filled, so the wrapped request's own array stays unescaped.
        String[] escaped = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            escaped[i] = HtmlUtils.htmlEscape(values[i]);
        }
        return escaped;
    }

    /**
     * 被包装的原始请求是否为已解析的文件上传请求
     */
    public boolean hasMultipart() {
        return origRequest instanceof MultipartHttpServletRequest;
    }

    /**
     * 被包装的原始请求
     */
    public HttpServletRequest getOrigRequest() {
        return origRequest;
    }
}
