/*
 * Implements the generic DAO contract on an injected MyBatis SqlSession. Each statement it runs is
 * named by the entity class name, a dot, and a fixed or caller-given suffix. Writes stamp
 * BaseEntity timestamps and, for String keys, fill a blank id with a UUID before inserting. Batch
 * and by-id methods loop over the single-entity methods and count successes. Paging hands an
 * offset or page number to PageHelper, which limits the next query on the thread; inserts, updates
 * and deletes pass through Executor.update, where EntityOperationInterceptor may audit them.
 */
package com.zendetro.framework.core.dao.mybatis;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.zendetro.framework.core.dao.AbstractGenericDaoImpl;
import com.zendetro.framework.core.dao.DaoError;
import com.zendetro.framework.core.model.BaseEntity;
import com.zendetro.framework.core.model.Persistentable;
import com.zendetro.framework.utils.BeanMapper;
import com.zendetro.framework.utils.Identities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;

/**
 * 通用的MyBatis
 */
@SuppressWarnings("unchecked")
public class GenericMyBatisDaoImpl<T extends Persistentable, K extends Serializable> extends
        AbstractGenericDaoImpl<T, K> {

    /**
     * The suffixes below must exist as statement ids in the mapper whose namespace is the entity
     * class name; selectByID is also read by EntityOperationInterceptor.
     */
    public static final String SQL_NAME_SEPARATOR = ".";

    public static final String SQL_SAVE = "insert";

    public static final String SQL_UPDATE = "updateByID";

    public static final String SQL_GET_BY_ID = "selectByID";

    public static final String SQL_SELECT_BY_PARAM = "selectByParam";

    public static final String SQL_SELECT_ALL = "selectAll";

    public static final String SQL_SELECT_BY_PAGE = "selectByPage";

    public static final String SQL_DELETE = "delete";

    @Autowired
    private SqlSession sqlSession;

    /**
     * Example: for entity class a.b.User and type selectByID this yields a.b.User.selectByID.
     */
    private String getSqlStatement(String type) {
        return getEntityClass().getName() + SQL_NAME_SEPARATOR + type;
    }

    @Override
    public T save(T entity) {
        // 判断对象是否为空
        assert (entity != null) : DaoError.ENTITY_NULL;

        // 持久化对象
        if (entity instanceof BaseEntity) {
            ((BaseEntity) entity).setCreatedDate(new Date());
        }
        // Only String keys get a generated id, and only when the current one is null, empty or
        // whitespace; other key types are inserted with whatever id the entity holds.
        if (this.getKeyClass() == String.class) {
            String id = (String) entity.getId();
            if (StringUtils.isBlank(id)) {
                entity.setId(Identities.uuid2());
            }
        }
        // The returned object is the same instance, now carrying the created date and any
        // generated id.
        sqlSession.insert(getSqlStatement(SQL_SAVE), entity);
        return entity;
    }

    @Override
    public T update(T entity) {
        // 判断对象是否为空
        assert (entity != null) : DaoError.ENTITY_NULL;

        // 持久化对象
        if (entity instanceof BaseEntity) {
            ((BaseEntity) entity).setUpdatedDate(new Date());
        }
        // The affected-row count is discarded, so an update that matched no row still returns the
        // entity.
        sqlSession.update(getSqlStatement(SQL_UPDATE), entity);
        return entity;
    }

    @Override
    public T saveOrUpdate(T entity) {
        // A null id, or an id with no stored row, leads to save; each call costs one extra select
        // to decide.
        if (entity.getId() != null && this.getById((K) entity.getId()) != null) {
            this.update(entity);
        } else {
            this.save(entity);
        }
        return entity;
    }

    @Override
    public List<T> batchSave(List<T> list) {
        for (T entity : list) {
            this.save(entity);
        }
        return list;
    }

    @Override
    public List<T> batchUpdate(List<T> list) {
        for (T entity : list) {
            this.update(entity);
        }
        return list;
    }

    @Override
    public boolean deleteById(K id) {
        assert (id != null) : DaoError.ID_NULL;
        // Loads the row first so the delete statement receives a full entity; an unknown id gives
        // null, and delete then returns false without running any statement.
        T entity = getById(id);
        return delete(entity);
    }

    @Override
    public boolean delete(T entity) {
        if (entity == null) return false;
        // Success means at least one affected row.
        int i = sqlSession.delete(getSqlStatement(SQL_DELETE), entity);
        return i > 0;
    }

    @Override
    public int batchDeleteById(List<K> idList) {
        // Counts ids whose delete reported a removed row; unknown ids add nothing.
        int affectRows = 0;
        for (K k : idList) {
            if (deleteById(k)) {
                affectRows++;
            }
        }
        return affectRows;
    }

    @Override
    public int batchDelete(List<T> entities) {
        int deleteRows = 0;
        for (T entity : entities) {
            if (delete(entity)) {
                deleteRows++;
            }
        }
        return deleteRows;
    }

    @Override
    public T getById(K id) {
        return sqlSession.selectOne(getSqlStatement(SQL_GET_BY_ID), id);
    }

    @Override
    public T getByProperty(Map<String, Object> properties) {
        // selectOne expects zero or one row; MyBatis throws TooManyResultsException when the query
        // returns more.
        return sqlSession.selectOne(getSqlStatement(SQL_SELECT_BY_PARAM), properties);
    }

    @Override
    public T getByPropertyWithoutDic(Map<String, Object> properties) {
        // Runs the same statement as getByProperty.
        return sqlSession.selectOne(getSqlStatement(SQL_SELECT_BY_PARAM), properties);
    }

    @Override
    public List<T> findByProperty(Map<String, Object> properties) {
        return sqlSession.selectList(getSqlStatement(SQL_SELECT_BY_PARAM), properties);
    }

    @Override
    public List<T> find(List<K> ids) {
        List<T> resultList = new ArrayList<T>();
        Iterator<K> iter = ids.iterator();
        while (iter.hasNext()) {
            // Missing ids add null, so the result keeps the input order and size.
            T entity = getById(iter.next());
            resultList.add(entity);
        }
        return resultList;
    }

    @Override
    public List<T> findAll() {
        return sqlSession.selectList(getSqlStatement(SQL_SELECT_ALL));
    }

    @Override
    public List<T> find(String queryKey, Map<String, Object> params) {
        assert (queryKey != null) : DaoError.QUERY_KEY_NULL;
        // queryKey is only a suffix, prefixed with the entity class name like the fixed ids.
        return sqlSession.selectList(getSqlStatement(queryKey), params);
    }

    @Override
    public T singleResult(String queryKey, Map<String, Object> params) {
        assert (queryKey != null) : DaoError.QUERY_KEY_NULL;
        return sqlSession.selectOne(getSqlStatement(queryKey), params);
    }

    @Override
    public T setDataDictionary(T entity) {
        return null;
    }

    @Override
    public String findSQLByVelocity(String queryName, Map<String, Object> params) {
        return null;
    }

    @Override
    public Map<String, Object> getMap(String key, Map<String, Object> params) {
        assert (key != null) : DaoError.QUERY_KEY_NULL;
        T object = sqlSession.selectOne(getSqlStatement(key), params);
        // The single row is converted to a Map by BeanMapper.
        return BeanMapper.map(object, Map.class);
    }

    @Override
    public List<Map> getList(String key, Map<String, Object> params) {
        assert (key != null) : DaoError.QUERY_KEY_NULL;
        List<T> objectList = sqlSession.selectList(getSqlStatement(key), params);
        return BeanMapper.mapList(objectList, Map.class);
    }

    @Override
    public List<T> pageList(String key, Map<String, Object> params,
                            int firstResult, int maxResult) {
        // PageHelper takes an offset and a row count, so maxResult acts as an exclusive end index:
        // firstResult 20 and maxResult 30 fetch 10 rows starting at offset 20. The limit applies
        // to the next select on this thread, which is why the query follows immediately.
        PageHelper.offsetPage(firstResult, maxResult - firstResult);
        List<T> objectList = sqlSession.selectList(getSqlStatement(key), params);
        PageInfo<T> pageInfo = new PageInfo<>(objectList);
        return pageInfo.getList();
    }

    @Override
    public Page<T> page(String key, Map<String, Object> params, Pageable page) {
        // Pageable pages start at 0 and PageHelper pages at 1, so page 0 of size 10 becomes
        // startPage(1, 10), rows 0 to 9. PageInfo carries the total PageHelper counted, which
        // becomes the Page total.
        PageHelper.startPage(page.getPageNumber() + 1, page.getPageSize());
        List<T> objectList = sqlSession.selectList(getSqlStatement(key), params);
        PageInfo<T> pageInfo = new PageInfo<>(objectList);
        return new PageImpl<>(pageInfo.getList(), page, pageInfo.getTotal());
    }

    @Override
    public int executeSql(String sql, Map<String, Object> paramMap) {
        return 0;
    }

    @Override
    public int executeSql(String sql, List<Object> params) {
        return 0;
    }

    @Override
    public Map<String, Object> getMapBySql(String sql, Map<String, Object> paramMap) {
        return null;
    }

    @Override
    public List<Map> getListBySql(String sql, Map<String, Object> paramMap) {
        return new ArrayList<>();
    }

    @Override
    public <E> E getObjectBySql(String sql, Map<String, Object> paramMap, Class<E> className) {
        return null;
    }

    @Override
    public <E> List<E> getObjectListBySql(String sql, Map<String, Object> paramMap, Class<E> className) {
        return new ArrayList<>();
    }

    @Override
    public <E> List<E> getObjectListBySqlKey(String sqlKey, Map<String, Object> params, Class<E> clazz) {
        return new ArrayList<>();
    }

    @Override
    public <E> List<E> pageListBySql(String sql, Class<E> className, List<Object> paramList, int firstResult, int maxResult) {
        return new ArrayList<>();
    }

    @Override
    public <E> List<E> pageListBySql(String sql, Class<E> className, Map<String, Object> paramList, int firstResult, int maxResult) {
        return new ArrayList<>();
    }

    @Override
    public <E> Page<E> pageBySql(String key, Map<String, Object> params, Pageable page, Class<E> className) {
        return null;
    }

    @Override
    public Page<T> findByPage(Map<String, Object> params, Pageable pageable) {
        // Runs the selectByPage statement with params passed through unchanged.
        return this.page(SQL_SELECT_BY_PAGE, params, pageable);
    }

    @Override
    public int executeByKey(String key, Map<String, Object> params) {
        return 0;
    }

    @Override
    public T getWithoutDic(K id) {
        // Runs the same selectByID statement as getById.
        return sqlSession.selectOne(getSqlStatement(SQL_GET_BY_ID), id);
    }

    @Override
    public <E> Page<E> pageBySql(String sql, List<Object> params, Pageable page, Class<E> className) {
        return null;
    }
}
