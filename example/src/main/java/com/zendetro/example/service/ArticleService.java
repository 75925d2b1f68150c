/*
 * Service for Article built on GeneriServiceImpl. It adds nothing of its own.
 */
package com.zendetro.example.service;

import com.zendetro.example.model.Article;
import com.zendetro.framework.core.service.impl.GeneriServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class ArticleService extends GeneriServiceImpl<Article, String> {
}
