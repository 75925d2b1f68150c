/*
 * Checks that OracleDialect maps the JDBC NVARCHAR type code to the Java String class name.
 */
package com.zendetro.framework.dialect;

import static org.junit.Assert.assertEquals;

import java.sql.Types;

import org.junit.Test;

public class OracleDialectTest {

	@Test
	public void mapsNvarcharToString() {
		assertEquals(String.class.getName(), new OracleDialect().getHibernateTypeName(Types.NVARCHAR));
	}
}
