/*
 * Abstract base implementation of GeneriService that delegates every operation to an injected
 * GenericDao. save and update stamp created and updated dates on BaseEntity instances. Query
 * objects are turned into property maps with BeanMapper. find and the query-object findByPage
 * strip null entries, and the paging version also strips empty strings, before running the fixed
 * "selectByPage" statement. Batch deletes compare the DAO's affected count with the input size and
 * log any difference. Writes run in transactions, and most reads run in read-only ones.
 */
package com.zendetro.framework.core.service.impl;

import com.zendetro.framework.core.dao.GenericDao;
import com.zendetro.framework.core.dao.hibernate.GenericHibernateDaoImpl;
import com.zendetro.framework.core.model.BaseEntity;
import com.zendetro.framework.core.model.Persistentable;
import com.zendetro.framework.core.service.GeneriService;
import com.zendetro.framework.utils.BeanMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

public abstract class GeneriServiceImpl<T extends Persistentable, K extends Serializable>implements GeneriService<T, K> {

	private static final Logger logger = LoggerFactory.getLogger(GeneriServiceImpl.class);

	/**
	 * Every method dereferences this field, so setDao must have run before any service call.
	 */
	protected GenericDao<T, K> genericDao; // 用泛型生成的Dao对象
	/**
	 * Statement key shared by find and both findByPage overloads. The DAO must define a query
	 * under this name.
	 */
	protected static final String QUERY_KEY = "selectByPage";

	/**
	 * setDao(重点：是在setDao中调用指定的Dao)
	 * 
	 * @param genericDao
	 */
	@Autowired
	protected void setDao(GenericDao<T, K> genericDao) {
		this.genericDao = genericDao;
	}

	/**
	 * 保存新增实体对象
	 * 
	 * @param entity
	 */
	@Transactional
	public T save(T entity) {
        // Only BaseEntity instances get a creation timestamp; other Persistentable types are saved
        // unchanged.
        if (entity instanceof BaseEntity) {
            ((BaseEntity) entity).setCreatedDate(new Date());
        }
		return genericDao.save(entity);
	}


	/**
	 * 更新对象
	 * 
	 * @param entity
	 */
	@Transactional
	public T update(T entity) {
        // Only BaseEntity instances get an update timestamp. saveOrUpdate, batchSave and
        // batchUpdate stamp no dates.
        if (entity instanceof BaseEntity) {
            ((BaseEntity) entity).setUpdatedDate(new Date());
        }
		return genericDao.update(entity);
	}

	/**
	 * 新增或更新
	 * 
	 * @param entity
	 */
	@Transactional
	public T saveOrUpdate(T entity) {
		return genericDao.saveOrUpdate(entity);
	}

	/**
	 * 删除对象
	 * 
	 * @param entity
	 */
	@Transactional
	public boolean delete(T entity) {
		return genericDao.delete(entity);
	}

    /**
     * 批量删除对象
     *
     * @param entities
     */
    @Transactional
    public boolean batchDelete(List<T> entities) {
        int result = genericDao.batchDelete(entities);
        // Success means every entity was deleted. For example, 5 entities with 3 reported deleted
        // logs 5 and 3 and returns false. An empty list with 0 reported deleted returns true.
        if (result == entities.size()) {
            return true;
        }else{
            logger.warn("\u5f85\u5220\u9664\u7684\u8bb0\u5f55\u6570\u662f{}, \u53ef\u4ee5\u5220\u9664\u7684\u8bb0\u5f55\u6570\u662f{}", entities.size(), result);
            return false;
        }
    }

	/**
	 * 根据主键删除
	 *
	 * @param id
	 */
	@Transactional
	public boolean deleteById(K id) {
		return genericDao.deleteById(id);
	}

    /**
     * 根据主键批量删除
     *
     * @param ids
     */
    @Transactional
    public boolean deleteByIds(List<K> ids) {
        // Same count check as batchDelete: for example, 4 ids with 4 reported deleted returns
        // true, and any other count logs both numbers and returns false.
        int result = genericDao.batchDeleteById(ids);
        if (result == ids.size()) {
            return true;
        }else{
            logger.warn("\u5f85\u5220\u9664\u7684\u8bb0\u5f55\u6570\u662f{}, \u53ef\u4ee5\u5220\u9664\u7684\u8bb0\u5f55\u6570\u662f{}", ids.size(), result);
            return false;
        }
    }

	/**
	 * 获取实体对象
	 * 
	 * @param id
	 */
	@Transactional(readOnly = true)
	public T get(K id) {
		return genericDao.getById(id);
	}

    /**
     * 获取实体对象，不做字典翻译
     *
     * @param id
     */
    @Transactional(readOnly = true)
    public T getWithoutDic(K id) {
        return genericDao.getWithoutDic(id);
    }

	/**
	 * 根据属性获取实体对象
	 * 
	 * @param query
	 */
	@Transactional(readOnly = true)
	public <Q extends T> T singleResult(Q query) {
		// Unlike find, null-valued properties are not removed here, so they reach the DAO as they
		// are.
		Map<String, Object> params = BeanMapper.map(query, Map.class);
		return genericDao.getByProperty(params);
	}

    /**
     * 根据属性获取实体对象，不做字典翻译
     *
     * @param query
     */
    @Transactional(readOnly = true)
    public <Q extends T> T singleResultWithoutDic(Q query) {
        Map<String, Object> params = BeanMapper.map(query, Map.class);
        return genericDao.getByPropertyWithoutDic(params);
    }

	/**
	 * 根据属性过滤
	 * 
	 * @param query
	 */
	@Transactional(readOnly = true)
	public <Q extends T> List<T> find(Q query) {
		Map<String, Object> params = BeanMapper.map(query, Map.class);
		// 清除为null的项，避免sql中加入检索为null的条件
		List<String> keys = new ArrayList<String>();
		// Keys are gathered first and removed afterwards, because removing entries from the map
		// while iterating its entry set would throw ConcurrentModificationException.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (entry.getValue() == null) {
				keys.add(entry.getKey());
			}
		}
		if (!keys.isEmpty()) {
			for (String key : keys)
				params.remove(key);
		}
		// Dictionary values are filled in only when the DAO is the Hibernate implementation;
		// results from any other DAO are returned untranslated.
		List<T> list = genericDao.find(QUERY_KEY, params);
		for (T entity : list) {
			// 如果是hibernate
			if (genericDao instanceof GenericHibernateDaoImpl) {
				// 设置字典字段值
				genericDao.setDataDictionary(entity);
			}
		}
		return list;
    }

	/**
	 * 分页条件过滤
	 * 
	 * @param query
	 * @param pageable
	 */
	@Transactional(readOnly = true)
	public <Q extends T> Page<T> findByPage(Q query, Pageable pageable) {
		Map<String, Object> params = BeanMapper.map(query, Map.class);
		// 清除为null或空串的项，避免sql中加入检索为null的条件
		List<String> keys = new ArrayList<String>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// Also drops empty strings, unlike find. For example, {name="", age=null, code="A"}
			// becomes {code="A"} before paging.
			if (entry.getValue() == null || "".equals(entry.getValue())) {
				keys.add(entry.getKey());
			}
		}
		if (!keys.isEmpty()) {
			for (String key : keys)
				params.remove(key);
		}
		return genericDao.page(QUERY_KEY, params, pageable);
	}

    @Transactional
    @Override
    public void batchSave(List<T> entities) {
        // Delegates straight to the DAO with no BaseEntity date stamping, unlike save.
        this.genericDao.batchSave(entities);
    }

    @Transactional
    @Override
    public void batchUpdate(List<T> entities) {
        this.genericDao.batchUpdate(entities);
    }

    /**
     * 分页条件过滤
     *
     * @param params
     * @param pageable
     */
    @Transactional
    @Override
    public Page<T> findByPage(Map<String, Object> params, Pageable pageable) {
        // The caller's map goes to the DAO unfiltered, so null or empty values stay in it. This
        // overload runs in a read-write transaction, not a read-only one.
        return genericDao.page(QUERY_KEY, params, pageable);
    }

    @Override
    public T translateByDic(T entity) {
		// Carries no @Transactional annotation and returns whatever the DAO's setDataDictionary
		// returns.
		return genericDao.setDataDictionary(entity);
    }
}
