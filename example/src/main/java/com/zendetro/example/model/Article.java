/*
 * JPA entity stored in ex_article whose annotations hand work to the framework. @LogicDel makes
 * delete set delFlag to 1 and keep the row, as the controller test shows. @Monitor with
 * EntityOperationListener marks the entity for change tracking. On reads, category comes back as
 * DataDictionary|article_category|code|text, e.g. DataDictionary|article_category|news|新闻. Id,
 * creator, updater and dates come from BaseEntity.
 */
package com.zendetro.example.model;

import com.zendetro.framework.core.dao.annotation.Dictionary;
import com.zendetro.framework.core.dao.annotation.LogicDel;
import com.zendetro.framework.core.dao.annotation.Monitor;
import com.zendetro.framework.core.dao.hibernate.EntityOperationListener;
import com.zendetro.framework.core.model.BaseEntity;
import com.zendetro.framework.core.sensitive.annotation.SensitiveWordsReplace;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * 示例实体：文章
 */
@Entity
@Table(name = "ex_article")
@LogicDel
@Monitor(name = "文章")
@EntityListeners(EntityOperationListener.class)
public class Article extends BaseEntity<String> {

    @NotNull(message = "标题不能为空")
    @Size(min = 1, max = 100, message = "标题长度必须在1到100之间")
    @Column(name = "title", length = 100)
    private String title;

    /**
     * 分类，通过数据字典 article_category 翻译
     */
    @Dictionary(dictField = "article_category")
    @Column(name = "category", length = 200)
    private String category;

    /**
     * 正文，保存时替换敏感词
     */
    @SensitiveWordsReplace
    @Column(name = "content", length = 2000)
    private String content;

    /**
     * Free text. The DAO test stores a fresh UUID here so its rows can be told apart from other
     * rows.
     */
    @Column(name = "remark", length = 500)
    private String remark;

    /**
     * 附件的存储路径
     */
    @Column(name = "attachment", length = 500)
    private String attachment;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAttachment() {
        return attachment;
    }

    /**
     * The download endpoint reads the file at this path. The tests show it refuses a path outside
     * the upload directory as a missing file.
     */
    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }
}
