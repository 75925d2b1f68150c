/*
 * Oracle 10g Hibernate dialect that also maps JDBC NVARCHAR results to Java String.
 */
package com.zendetro.framework.dialect;

import java.sql.Types;

import org.hibernate.dialect.Oracle10gDialect;

public class OracleDialect extends Oracle10gDialect {
	public OracleDialect(){
		registerHibernateType(Types.NVARCHAR,String.class.getName());
	}
}
