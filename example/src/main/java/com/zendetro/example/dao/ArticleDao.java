/*
 * Hibernate DAO for Article with String ids. Every query and batch call comes from
 * GenericHibernateDaoImpl.
 */
package com.zendetro.example.dao;

import com.zendetro.example.model.Article;
import com.zendetro.framework.core.dao.hibernate.GenericHibernateDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class ArticleDao extends GenericHibernateDaoImpl<Article, String> {
}
