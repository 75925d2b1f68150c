/*
 * Unchecked exception for REST endpoints, built from a message alone or from a message plus an
 * underlying cause, which stays attached for the stack trace.
 */
package com.zendetro.framework.core.controller;

/**
 * REST 接口异常，由 {@link GenericExceptionHandler} 转为 code 为 -1 的 JSON
 */
public class RestControllerException extends RuntimeException {

	public RestControllerException(String message) {
		super(message);
	}

	public RestControllerException(String message, Throwable cause) {
		super(message, cause);
	}
}
