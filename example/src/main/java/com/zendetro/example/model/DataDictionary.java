/*
 * JPA entity in ex_dictionary that DataDictionaryDao queries by type and code. Through
 * IDataDictionary the framework reads code and text to translate @Dictionary fields.
 */
package com.zendetro.example.model;

import com.zendetro.framework.core.model.BaseEntity;
import com.zendetro.framework.core.model.IDataDictionary;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 数据字典：type 为字典类别（@Dictionary 的 dictField），code 为编码，text 为名称
 */
@Entity
@Table(name = "ex_dictionary")
public class DataDictionary extends BaseEntity<String> implements IDataDictionary {

    /**
     * No uniqueness is declared on type plus code. The DAO therefore takes the first match when
     * duplicates exist.
     */
    @Column(name = "type", length = 50)
    private String type;

    @Column(name = "code", length = 50)
    private String code;

    @Column(name = "text", length = 100)
    private String text;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }
}
