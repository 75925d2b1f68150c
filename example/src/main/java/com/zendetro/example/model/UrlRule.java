/*
 * Read-only entity for one Shiro filter chain entry per row. ExampleSecurityService puts url as
 * the key and filters as the value.
 */
package com.zendetro.example.model;

import com.zendetro.framework.core.model.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 保存在数据库中的 Shiro URL 规则，如 url=/article/delete/**，filters=authc, roles[admin]
 */
@Entity
@Table(name = "ex_url_rule")
public class UrlRule extends BaseEntity<String> {

    /**
     * There are no setters, so rows are only loaded from the database and never built in code.
     */
    @Column(name = "sort")
    private Integer sort;

    @Column(name = "url", length = 200)
    private String url;

    @Column(name = "filters", length = 200)
    private String filters;

    public Integer getSort() {
        return sort;
    }

    public String getUrl() {
        return url;
    }

    public String getFilters() {
        return filters;
    }
}
