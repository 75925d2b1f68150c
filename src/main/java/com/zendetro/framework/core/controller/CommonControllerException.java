/*
 * Unchecked exception that carries only a message.
 */
package com.zendetro.framework.core.controller;

/**
 * 页面控制器异常，由 {@link GenericExceptionHandler} 渲染错误页面
 */
public class CommonControllerException extends RuntimeException {

	public CommonControllerException(String message) {
		super(message);
	}
}
