/*
 * Tests SqlMapHandler by loading XML query files from the classpath and looking queries up by
 * namespace and name; lookup results carry a JPQL$ or SQL$ prefix giving the query type.
 */
package com.zendetro.framework.core.dao.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class SqlMapHandlerTest {

	private static final String DIR = "classpath:com/zendetro/framework/core/dao/hibernate/";

	private SqlMapHandler load(String... files) throws Exception {
		SqlMapHandler handler = new SqlMapHandler();
		handler.setFileNames(Arrays.asList(files));
		// Calling afterPropertiesSet by hand does the loading that Spring would do after
		// injection.
		handler.afterPropertiesSet();
		return handler;
	}

	@Test
	public void loadsQueriesWithTheirType() throws Exception {
		// The spaces around the path check that file names are trimmed.
		SqlMapHandler handler = load(" " + DIR + "sqlmap-user.xml ");
		assertEquals("JPQL$select u from User u", handler.getJpql("user", "findAll"));
		assertEquals("SQL$select count(*) from t_user", handler.getJpql("user", "countAll"));
		assertNull(handler.getJpql("user", "missing"));
	}

	@Test(expected = SqlMapException.class)
	public void refusesDuplicateQuery() throws Exception {
		load(DIR + "sqlmap-user.xml", DIR + "sqlmap-user.xml");
	}

	@Test(expected = SqlMapException.class)
	public void refusesNamelessQuery() throws Exception {
		load(DIR + "sqlmap-noname.xml");
	}
}
