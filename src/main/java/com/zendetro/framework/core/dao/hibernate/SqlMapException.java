/*
 * Checked exception carrying only a message, so callers must declare or catch it.
 */
package com.zendetro.framework.core.dao.hibernate;

/**
 * SQL 映射文件解析异常
 */
public class SqlMapException extends Exception {

	public SqlMapException(String message) {
		super(message);
	}
}
