/*
 * Servlet filter that adds CORS response headers to every request it handles and then always
 * passes the request on down the chain. The origin, allowed methods and max age start from
 * built-in defaults that init can override from filter init parameters, while the allowed-headers
 * value is fixed.
 */
package com.zendetro.framework.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * 跨域访问Filter
 */
public class CORSFilter implements Filter {

    private String accessDomain = "*";
    private String accessMethods = "POST, GET, OPTIONS, DELETE";
    private String accessMaxAge = "3600";

	@Override
	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		// Headers are set before chain.doFilter so they are in place before downstream code can
		// commit the response; OPTIONS requests are not answered here but continue through the
		// chain like any other.
		HttpServletResponse response = (HttpServletResponse) res;

		response.setHeader("Access-Control-Allow-Origin", this.accessDomain);
		response.setHeader("Access-Control-Allow-Methods", this.accessMethods);
		response.setHeader("Access-Control-Max-Age", this.accessMaxAge);
		response.setHeader("Access-Control-Allow-Headers",
				"x-requested-with");
		chain.doFilter(req, res);
	}

	/**
	 * Init chain config value.
	 *
	 * @param filterConfig the filter config
	 */
	@Override
	public void init(FilterConfig filterConfig) {

        // Each parameter replaces its default only when non-blank, so an absent, empty or
        // whitespace-only value keeps the default.
        if(StringUtils.isNotBlank(filterConfig.getInitParameter("accessDomain"))) {
            this.accessDomain = filterConfig.getInitParameter("accessDomain");
        }

        if(StringUtils.isNotBlank(filterConfig.getInitParameter("accessMethods"))) {
            this.accessMethods = filterConfig.getInitParameter("accessMethods");
        }

        if(StringUtils.isNotBlank(filterConfig.getInitParameter("accessMaxAge"))) {
            this.accessMaxAge = filterConfig.getInitParameter("accessMaxAge");
        }
	}

	/**
	 * Destroy.
	 */
	@Override
	public void destroy() {
		this.accessDomain = null;
		this.accessMethods = null;
		this.accessMaxAge = null;
	}
}
