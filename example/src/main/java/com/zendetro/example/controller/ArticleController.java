/*
 * Exposes AbstractGenericController's generic endpoints (save, update, get, query, list, page,
 * delete, upload and download) for Article under /article. The only local addition is the binder
 * rule for the attachment field.
 */
package com.zendetro.example.controller;

import com.zendetro.example.model.Article;
import com.zendetro.framework.core.controller.AbstractGenericController;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.multipart.support.StringMultipartFileEditor;

@Controller
@RequestMapping("/article")
public class ArticleController extends AbstractGenericController<Article, String, Article> {

    /**
     * 附件的文件部分先按字符串绑定，save/update 的 uploadFile 再写入文件的存储路径
     */
    @InitBinder
    public void bindAttachment(WebDataBinder binder) {
        // The rule applies only to the field named attachment, so other String fields bind as
        // usual. It turns a multipart file part into a String, so the part can bind to the String
        // field without a type mismatch.
        binder.registerCustomEditor(String.class, "attachment", new StringMultipartFileEditor());
    }
}
