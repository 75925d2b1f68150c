package com.zendetro.framework.core.service;

import com.zendetro.framework.core.model.Persistentable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 定义Service接口的基本方法，所有需要对外提供服务的接口都需要继承
 *
 */
public interface GeneriService<T extends Persistentable, K extends Serializable> {
	/**
	 * 保存新增实体对象
	 * 
	 * @param entity
	 */
	public T save(T entity);

    /**
     * 批量保存新增实体对象
     *
     * @param entities
     */
    public void batchSave(List<T> entities);

	/**
	 * 更新对象
	 * 
	 * @param entity
	 */
	public T update(T entity);

	/**
	 * 新增或更新
	 *
	 * @param entity
	 */
	public T saveOrUpdate(T entity);

    /**
     * 批量更新实体对象
     *
     * @param entities
     */
    public void batchUpdate(List<T> entities);

	/**
	 * 删除对象
	 * 
	 * @param entity
	 */
	public boolean delete(T entity);

    /**
     * 批量删除对象
     *
     * @param entities
     */
	public boolean batchDelete(List<T> entities);

	/**
	 * 根据主键删除
	 *
	 * @param id
	 */
	public boolean deleteById(K id);

    /**
     * 批量按主键删除
     *
     * @param ids
     */
    public boolean deleteByIds(List<K> ids);

	/** 获取实体对象 */
	public T get(K id);

    /** 获取实体对象，不做字典翻译 */
    public T getWithoutDic(K id);

	/** 根据属性获取实体对象  */
	public <Q extends T> T singleResult(Q query);

    /** 根据属性获取实体对象，不做字典翻译 */
    public <Q extends T> T singleResultWithoutDic(Q query);

	/** 根据属性过滤 */
	public <Q extends T> List<T> find(Q query);

	/** 分页条件过滤 */
	public <Q extends T> Page<T> findByPage(Q query, Pageable pageable);

    /** 分页条件过滤 */
    public Page<T> findByPage(Map<String, Object> params, Pageable pageable);

	// 字典翻译
	public T translateByDic(T entity);
}
