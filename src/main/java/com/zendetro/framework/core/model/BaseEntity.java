/*
 * Mapped superclass that gives every entity a primary key, a del_flag column defaulting to 0, and
 * creator, updater and date columns; each subclass chooses the key type. Before the first persist,
 * generateId fills a missing key with Identities.uuid2(), but only when the subclass's key type
 * resolves to String. Entities with other key types must set their own ids. The audit fields are
 * plain accessors, and nothing in this class fills them.
 */
package com.zendetro.framework.core.model;

import com.zendetro.framework.utils.Identities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;

import org.springframework.core.GenericTypeResolver;

/**
 * 实体基类，包含主键、删除标记以及创建、更新的审计信息
 *
 * @param <K> 主键类型
 */
@MappedSuperclass
public abstract class BaseEntity<K extends Serializable> implements Persistentable<K> {

    @Id
    @Column(name = "id", length = 32)
    private K id;

    /**
     * 删除标记：0 正常，1 已删除
     */
    @Column(name = "del_flag")
    private Integer delFlag = 0;

    @Column(name = "creator_id", length = 32)
    private String creatorId;

    @Column(name = "updater_id", length = 32)
    private String updaterId;

    @Column(name = "created_date")
    private Date createdDate;

    @Column(name = "updated_date")
    private Date updatedDate;

    /**
     * 持久化前为空的字符串主键生成32位uuid
     */
    @PrePersist
    @SuppressWarnings("unchecked")
    protected void generateId() {
        // resolveTypeArgument reads K from the concrete class, e.g. String for Note extends
        // BaseEntity<String>. For a Long key it resolves to Long and the id stays null, and an id
        // set beforehand is always kept.
        if (id == null && GenericTypeResolver.resolveTypeArgument(getClass(), BaseEntity.class) == String.class) {
            id = (K) Identities.uuid2();
        }
    }

    @Override
    public K getId() {
        return id;
    }

    @Override
    public void setId(K id) {
        this.id = id;
    }

    @Override
    public Integer getDelFlag() {
        return delFlag;
    }

    @Override
    public void setDelFlag(Integer delFlag) {
        this.delFlag = delFlag;
    }

    @Override
    public String getCreatorId() {
        return creatorId;
    }

    @Override
    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    @Override
    public String getUpdaterId() {
        return updaterId;
    }

    @Override
    public void setUpdaterId(String updaterId) {
        this.updaterId = updaterId;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }
}
