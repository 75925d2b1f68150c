/*
 * Contract for a serializable persisted record keyed by a serializable id type K, carrying an
 * integer delete flag and the ids of its creator and updater.
 */
package com.zendetro.framework.core.model;

import java.io.Serializable;

public interface Persistentable<K extends Serializable> extends Serializable{

    /**
     * 获取主键ID
     *
     * @return id
     */
    public K getId();

    /**
     * 设置ID值
     *
     * @param id
     */
    public void setId(K id);

    /**
     * 获取删除标记
     */
    public Integer getDelFlag();

    /**
     * 设置删除标记
     *
     * @param delFlag
     */
    public void setDelFlag(Integer delFlag);

    public String getCreatorId();

    public void setCreatorId(String creatorId);

    public String getUpdaterId();

    public void setUpdaterId(String updaterId);
}
