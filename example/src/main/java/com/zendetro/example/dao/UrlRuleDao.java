/*
 * Hibernate DAO for UrlRule with String ids. Every call comes from GenericHibernateDaoImpl.
 */
package com.zendetro.example.dao;

import com.zendetro.example.model.UrlRule;
import com.zendetro.framework.core.dao.hibernate.GenericHibernateDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class UrlRuleDao extends GenericHibernateDaoImpl<UrlRule, String> {
}
