/*
 * Generic result wrapper with a numeric code, an optional message and optional data. Each
 * constructor overload sets a different mix of msg and data and leaves the rest null, and only msg
 * can be changed afterwards through its setter.
 */
package com.zendetro.framework.core.controller;

import java.io.Serializable;

/**
 * 控制器返回的统一结果：code 为 0 表示成功，-1 表示失败
 *
 * @param <T> 返回数据的类型
 */
public class Response<T> implements Serializable {

	private Integer code;
	private String msg;
	private T data;

	public Response(Integer code) {
		this.code = code;
	}

	public Response(Integer code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public Response(Integer code, T data) {
		this.code = code;
		this.data = data;
	}

	public Response(Integer code, String msg, T data) {
		this.code = code;
		this.msg = msg;
		this.data = data;
	}

	public Integer getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}
}
