/*
 * Holder, set once through the constructor, for the code, msg, count and data fields of a LayUI
 * table page.
 */
package com.zendetro.framework.core.controller;

import java.io.Serializable;
import java.util.List;

/**
 * LayUI 表格分页返回格式
 *
 * @param <T> 数据类型
 */
public class LayUIPageResponse<T> implements Serializable {

	/**
	 * code is a String here, unlike the Integer code of Response.
	 */
	private String code;
	private String msg;
	private Long count;
	private List<T> data;

	public LayUIPageResponse(String code, String msg, Long count, List<T> data) {
		this.code = code;
		this.msg = msg;
		this.count = count;
		this.data = data;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Long getCount() {
		return count;
	}

	public List<T> getData() {
		return data;
	}
}
