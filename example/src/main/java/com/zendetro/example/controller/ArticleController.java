package com.zendetro.example.controller;

import com.zendetro.example.model.Article;
import com.zendetro.framework.core.controller.AbstractGenericController;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/article")
public class ArticleController extends AbstractGenericController<Article, String, Article> {
}
