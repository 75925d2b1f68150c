/*
 * Declares the data-access contract for an entity type T and key type K, in three groups. The
 * first is entity CRUD: single and batch save, update and delete, plus lookup by id, by id list or
 * by a property map. The second runs named queries addressed by a query key, and the third runs
 * raw SQL that returns maps, beans, update counts or pages. Paging comes in two forms: a page
 * number and size returning a plain list, or a Spring Data Pageable returning a Page. Single
 * deletes report failure by returning false, even when the delete throws, and batch deletes return
 * the number removed. setEntityClass lets a caller fix the entity type instead of having it
 * resolved from generic type arguments.
 */
package com.zendetro.framework.core.dao;

import com.zendetro.framework.core.model.Persistentable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 封装所有JPA实现的通用方法,所有自定义的Dao都需要继承此接口
 *
 * @param <T> 实体类型
 * @param <K> 主键类型
 */
public interface GenericDao<T extends Persistentable,K extends Serializable> {
	/**
     * 持久化实体对象
     *
     * @param entity 持久化实体对象
     * @return 持久化实体对象
     */
    public T save(T entity);
    /**
     * 更新实体对象
     *
     * @param entity 更新实体对象
     * @return 更新实体对象
     */
    public T update(T entity);
    /**
     * 保存或更新实体对象<br />
     * @param entity 保存或更新实体对象
     * @return 保存或更新实体对象
     */
    public T saveOrUpdate(T entity);
    /**
     * 批量持久化实体对象
     *
     * @param entities 持久化实体对象
     * @return 持久化实体对象
     */
    public List<T> batchSave(List<T> entities);
    /**
     * 批量更新实体对象
     *
     * @param entities 更新实体对象
     * @return 更新实体对象
     */
    public List<T> batchUpdate(List<T> entities);
    /**
	 * 根据实体的主键删除指定的实体,如果删除成功,则返回true,如果删除操作发生异常或未删除成功,则返回false
	 * @param id 主键值
	 * @return 如果删除成功,则返回true,如果删除操作发生异常或未删除成功,则返回false
	 */
	public boolean deleteById(final K id);
	/**
	 * 删除指定的实体
	 * 
	 * @param entity 实体对象
	 * @return 如果删除成功,则返回true,如果删除操作发生异常或未删除成功,则返回false
	 */
	public boolean delete(final T entity);
	/**
	 * 根据实体的主键删除指定的实体
	 * @param ids 主键值
	 * @return 删除数
	 */
	public int batchDeleteById(final List<K> ids);
	
	/**
	 * 删除指定的实体
	 * 
	 * @param entities 实体对象
	 * @return 删除实体数
	 */
	public int batchDelete(final List<T> entities);
	/**
	 * 根据实体的主键得到实体对象
	 * 
	 * @param id 主键值
	 * @return 实体对象
	 */
	public T getById(K id);
	/**
     * 根据属性查找实体对象
     * 
     * @param properties 属性列表
     * @return 实体对象
     */
    public T getByProperty(Map<String, Object> properties);
	/**
     * 根据属性查找实体对象(不会设置字典setDataDictionary中的实体字典属性值)
     * 
     * @param properties 属性列表
     * @return 实体对象
     */
    public T getByPropertyWithoutDic(Map<String, Object> properties);
    /**
	 * 根据属性查找实体对象
	 * @param properties 属性列表
	 * @return 实体对象
	 */
	public List<T> findByProperty(Map<String,Object> properties);
	/**
	 * 根据实体的主键查询实体列表
	 * 
	 * @param ids 主键
	 * @return 实体列表
	 */
	public List<T> find(List<K> ids);
	/**
	 * 查找所有实体对象
	 * @return 实体对象列表
	 */
	public List<T> findAll();
	/**
	 * 根据属性名和属性查找分页实体
	 * @param properties 属性列表
	 * @param pageable 分页信息
	 * @return 分页实体
	 */
	public Page<T> findByPage(Map<String,Object> properties,Pageable pageable);
	/**
	 * 根据设置好的查询命名(Name Query)完成数据查询,但不支持分页
	 * @param queryKey 查询命名
	 * @param params 查询参数
	 * @return 查询结果列表
	 */
	@SuppressWarnings("rawtypes")
	public List find(String queryKey,Map<String, Object> params);
	/**
	 * 执行单行记录SELECT查询
	 * 
	 * @param queryKey 查询命名
	 * @param params 查询参数
	 * @return Object实例
	 */
	public Object singleResult(String queryKey,Map<String, Object> params);
	/**
	 * 根据查询命名获取一个记录Map对象
	 * 
	 * @param queryKey 查询命名
	 * @param params 查询参数
	 * @return 记录Map对象
	 */
	public Map<String,Object> getMap(String queryKey,Map<String,Object> params);
	/**
	 * 根据查询命名获取一个List<Map>对象
	 * @param queryKey 查询命名
	 * @param params 查询参数
	 * @return List<Map>对象
	 */
	public List<Map> getList(String queryKey,Map<String,Object> params);
	/**
	 * 查找返回分页实体对象的列表
	 * 
	 * @param queryKey 查询命名
	 * @param params 查询参数
	 * @param pageNo 页码
	 * @param pageSize 每页显示列表长度
	 * @return 实体对象列表
	 */
	public List<T> pageList(String queryKey,Map<String,Object> params,int pageNo,int pageSize);
	/**
	 * 查找分页实体对象
	 * @param queryKey 查询命名
	 * @param params 查询参数
	 * @param pageable 分页信息
	 * @return 分页实体
	 */
	public Page<T> page(String queryKey,Map<String, Object> params, Pageable pageable);
	/**
	 * 根据查询命名执行INSERT,UPDATE,DELETE等操作
     * @param name 查询命名
     * @param params 执行参数
     * @return 执行结果
	 */
	public int executeByKey(String name, Map<String, Object> params);
	/**
     * 执行INSERT,UPDATE,DELETE等操作
     * @param sql sql语句
     * @param params 执行参数
     * @return 执行结果
     */
	public int executeSql(String sql, Map<String, Object> params);
	/**
     * 执行INSERT,UPDATE,DELETE等操作
     * @param sql sql语句
     * @param params 执行参数
     * @return 执行结果
     */
	public int executeSql(String sql, List<Object> params);
	/**
     * 根据sql语句获取一个记录Map对象
     * @param sql sql语句
     * @param params 查询参数
     * @return 记录Map对象
     */
	public Map<String, Object> getMapBySql(String sql, Map<String, Object> params);
	/**
	 * 根据sql语句获取一个List<Map>对象
	 * 
	 * @param sql sql语句
	 * @param params 查询参数
	 * @return List<Map>对象
	 */
	public List<Map> getListBySql(String sql, Map<String, Object> params);
	/**
	 * 根据SQL语句获取一个目标对象
	 * 
	 * @param sql SQL语句
	 * @param params 查询参数
	 * @param beanClass 目标对象类型
	 * @return 目标对象
	 */
	public <E> E getObjectBySql(String sql, Map<String, Object> params, Class<E> beanClass);
	/**
	 * 根据sql语句返回 List<E>列表对象
	 * 
	 * @param sql 查询定义语句
	 * @param params 查询参数
	 * @param beanClass 目标对象类型
	 * @return 目标对象列表
	 */
	public <E> List<E> getObjectListBySql(String sql, Map<String, Object> params, Class<E> beanClass);
	/**
	 * 根据查询命名返回 List<E>列表对象
	 * 
	 * @param queryKey 查询命名
	 * @param params 查询参数
	 * @param beanClass 目标对象类型
	 * @return 目标对象列表
	 */
	public <E> List<E> getObjectListBySqlKey(String queryKey, Map<String, Object> params, Class<E> beanClass);
	/**
	 * 查找返回目标分页对象的列表
	 * 
	 * @param sql 查询子句
	 * @param parameterType 目标对象类型
	 * @param params 查询参数
	 * @param pageNo 页码
	 * @param pageSize 每页显示列表长度
	 * @return 实体对象列表
	 */
	public <E> List<E> pageListBySql(String sql, Class<E> parameterType, Map<String, Object> params, int pageNo, int pageSize);
	/**
	 * 查找返回目标分页对象的列表
	 * 
	 * @param sql 查询语句
	 * @param parameterType 目标对象类型
	 * @param params 查询参数
	 * @param pageNo 页码
	 * @param pageSize 每页显示列表长度
	 * @return 实体对象列表
	 */
	public <E> List<E> pageListBySql(String sql, Class<E> parameterType, List<Object> params, int pageNo, int pageSize);
	/**
	 * 查找目标分页对象
	 * 
	 * @param sql 查询语句
	 * @param params 查询参数
	 * @param pageable 分页信息
	 * @param parameterType 目标对象类型
	 * @return 分页实体
	 */
	public <E> Page<E> pageBySql(String sql, Map<String, Object> params, Pageable pageable, Class<E> parameterType);
	/**
	 * 查找目标分页对象
	 * 
	 * @param sql 查询语句
	 * @param params 查询参数
	 * @param pageable 分页信息
	 * @param parameterType 目标对象类型
	 * @return 分页实体
	 */
	public <E> Page<E> pageBySql(String sql, List<Object> params, Pageable pageable, Class<E> parameterType);
	
	/**
     * 自定义设置要通过dao来操作的实体类型<br/>
     *     
     * @param entityClass 实体类型
     */
	public void setEntityClass(Class<T> entityClass);
	
	/**
	 * Returns SQL text built from the file at filePath and the given params; the result is a
	 * String, which callers can pass to the SQL-taking methods.
	 */
	public String findSQLByVelocity(String filePath, Map<String, Object> params);
	
	/**
	 * Fetches an entity by primary key; it is the id counterpart of getByPropertyWithoutDic, so
	 * dictionary-backed fields are not filled.
	 */
	public T getWithoutDic(K id);
	
	/**
	 * Fills the entity's fields marked with the Dictionary annotation and returns the entity; the
	 * annotation's own doc says results of getObjectListBySqlKey need this call.
	 */
	public T setDataDictionary(T entity);
}
