/*
 * Wraps JSON response bodies in a JSONP function call whenever the request carries a "callback"
 * parameter.
 */
package com.zendetro.framework.core.controller;

import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.AbstractJsonpResponseBodyAdvice;

/**
 * @description: jsonp跨域处理
 */
@ControllerAdvice
public class JsonpAdvice extends AbstractJsonpResponseBodyAdvice {
	public JsonpAdvice() {
		super("callback");
	}
}
