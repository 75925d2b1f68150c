/*
 * Actions a Monitor annotation can watch; ALL is the default.
 */
package com.zendetro.framework.core.dao.annotation;

public enum MonitorType {
	/**
	 * 创建
	 */
	CREATE,
	/**
	 * 修改
	 */
	UPDATE,
	/**
	 * 删除
	 */
	DELETE,
	/**
	 * 读取
	 */
	READ,
	/**
	 * 全部操作
	 */
	ALL
}
