/*
 * Loads named query texts from XML files into a map keyed "namespace.name" when the bean is
 * initialised, and serves them by that key. afterPropertiesSet resolves each configured file name,
 * which may be an Ant-style pattern, to resources, and buildHQLMap parses each one and stores
 * every child element of its root. setFileNames must be called before initialisation; the map is
 * filled only then and is read afterwards through getJpql.
 */
package com.zendetro.framework.core.dao.hibernate;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.xml.DefaultDocumentLoader;
import org.springframework.beans.factory.xml.DocumentLoader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.StringUtils;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class SqlMapHandler implements InitializingBean, ApplicationContextAware {

	private Logger logger = LoggerFactory.getLogger(SqlMapHandler.class);
	private static final String SQLNAME_SEPARATOR = ".";

	private List<String> fileNames;
	private ApplicationContext applicationContext;
	private ResourceLoader resourceLoader = new PathMatchingResourcePatternResolver();
	/**
	 * Each value is the query type, a "$", then the text: a query "findAll" in namespace "user"
	 * with no qlType is stored under "user.findAll" as "JPQL$" followed by its text.
	 */
	private Map<String, String> statements = new HashMap<String, String>();

	private DocumentLoader documentLoader = new DefaultDocumentLoader();

	public SqlMapHandler() {
	}

	public void afterPropertiesSet() throws IOException, SqlMapException {

		// A null fileNames list fails here with NullPointerException.
		for (int i = 0; i < fileNames.size(); i++) {
            String fileName = fileNames.get(i).trim();
			if (resourceLoader instanceof PathMatchingResourcePatternResolver) {
				try {
					// 尝试使用Ant-style路径的方式，查找文件
					Resource[] resources = ((PathMatchingResourcePatternResolver) resourceLoader)
							.getResources(fileName);
					buildHQLMap(resources);
				} catch (IOException ex) {
					throw new IOException(
							"Could not resolve sql definition resource pattern ["
									+ fileName + "]", ex);
				}
			} else {
				Resource resource = resourceLoader.getResource(fileName);
				buildHQLMap(new Resource[] { resource });
			}
		}
	}

	protected void buildHQLMap(Resource[] resources) throws SqlMapException {

		for (int i = 0; i < resources.length; i++) {
			buildHQLMap(resources[i]);
		}
	}

	@SuppressWarnings("unchecked")
	private void buildHQLMap(Resource resource) throws SqlMapException {

		try {
			InputSource inputSource = new InputSource(resource.getInputStream());
			// 不解析外部实体
			Document doc = documentLoader.loadDocument(inputSource,
					(publicId, systemId) -> new InputSource(new StringReader("")), null, 0, false);
			Element root = doc.getDocumentElement();

			// getAttribute returns "" when the attribute is absent, so keys then start with ".".
			String nameSpace = root.getAttribute("namespace");
			
			// Every child element of the root is taken as a query, whatever its tag name.
			List<Element> querys = DomUtils.getChildElements(root);
			for (Element query : querys) {
				String queryName = query.getAttribute("name");
				String qlType = query.getAttribute("qlType");
				if(StringUtils.isEmpty(qlType)) qlType = "JPQL";// 默认采用JPQL
				if (StringUtils.isEmpty(queryName)) {
					throw new SqlMapException(
							"DynamicHibernate Service : name is essential attribute in a <query>.");
				}

				// The check covers keys from all files loaded so far, so the same namespace and
				// name in two files is rejected.
				if (statements.containsKey(nameSpace + SQLNAME_SEPARATOR + queryName)) {
					throw new SqlMapException(
							"DynamicHibernate Service : duplicated query in a <query>."
									+ queryName);
				}

				StringBuilder key = new StringBuilder(nameSpace);
				key.append(SQLNAME_SEPARATOR);
				key.append(queryName);

				statements.put(key.toString(), qlType+"$"+DomUtils.getTextValue(query));
			}

		} catch (Exception e) {

			logger.error(e.getMessage(), e);
			throw new SqlMapException(e.getMessage());

		}

	}

	public String getJpql(String nameSpace, String queryName) {
		StringBuilder key = new StringBuilder(nameSpace);
		key.append(SQLNAME_SEPARATOR);
		key.append(queryName);
		// Returns null when no query was loaded under that key.
		return statements.get(key.toString());
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public void setFileNames(List<String> fileNames) {
		this.fileNames = fileNames;
	}

}
