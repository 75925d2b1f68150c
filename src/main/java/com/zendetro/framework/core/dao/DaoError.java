/*
 * Constant error messages for rejecting null ids, entities, query names and SQL; never
 * instantiated.
 */
package com.zendetro.framework.core.dao;

public class DaoError {
	private DaoError(){}
	public static final String ID_NULL = "主键不能为空";
	public static final String ENTITY_NULL = "实体对象不能为空";
	public static final String QUERY_KEY_NULL = "查询命名不能为空";
	public static final String SQL_NULL = "SQL语句不能为空";
}
