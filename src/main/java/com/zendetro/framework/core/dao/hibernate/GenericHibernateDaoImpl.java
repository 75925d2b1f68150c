/*
 * Provides the JPA/Hibernate data access for one entity type: saving, merging and deleting
 * entities, with batch variants that flush and clear the EntityManager every batchSize rows;
 * criteria lookups built from equality maps; and named or templated JPQL and native SQL queries.
 * Query keys resolve first to a Hibernate named query, otherwise to a mapping-file statement found
 * through sqlMapHandler under sqlNamespace and rendered by Velocity into a "TYPE$statement" string
 * whose type selects JPQL or native SQL. Paging methods run a count statement and then a page
 * query with validated sort keys appended. setDataDictionary reads @Dictionary fields reflectively
 * and rewrites their values into separator-joined strings holding the looked-up text.
 */
package com.zendetro.framework.core.dao.hibernate;

import com.google.common.collect.Lists;
import com.zendetro.framework.core.dao.AbstractGenericDaoImpl;
import com.zendetro.framework.core.dao.DaoError;
import com.zendetro.framework.core.dao.DictionaryDao;
import com.zendetro.framework.core.dao.annotation.Dictionary;
import com.zendetro.framework.core.model.IDataDictionary;
import com.zendetro.framework.core.model.Persistentable;
import com.zendetro.framework.utils.BeanMapper;

import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Parameter;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;
import org.apache.velocity.runtime.log.NullLogChute;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.engine.spi.NamedQueryDefinition;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.query.internal.NativeQueryImpl;
import org.hibernate.transform.Transformers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * 基于Hibernate的通用数据库操作
 */
public class GenericHibernateDaoImpl<T extends Persistentable,K extends Serializable> extends AbstractGenericDaoImpl<T,K> {
    private static final Logger logger = LoggerFactory.getLogger(GenericHibernateDaoImpl.class);

    /**
     * Hibernate's query hint key; setting it to true asks Hibernate to put the query's results in
     * the query cache.
     */
    private static final String CACHE_HINT = "org.hibernate.cacheable";
    /**
     * Shared log message for every lookup that ends in NoResultException and is turned into null
     * or an empty map.
     */
    private static final String NO_RESULT = "找不到记录";

    /**
     * Used as the flush-and-clear interval in the batch methods and as the batch size for
     * multiLoad in find(List); the batch methods take it as a modulus, so it has to be a positive
     * number.
     */
    @Value("${hibernate.jdbc.batch_size}")
    private Integer batchSize;

    /**
     * When true, createQuery and createQueryByJPQL set CACHE_HINT on every query they build; the
     * criteria and native-SQL paths never set it.
     */
    @Value("${hibernate.cache.use_query_cache}")
    private Boolean cacheable;

    @PersistenceContext
    protected EntityManager entityManager;

    /**
     * Resolves a namespace plus query name to the template text that findSQLByVelocity renders.
     */
    @Autowired
    protected SqlMapHandler sqlMapHandler;

    /**
     * Used only by setDataDictionary for fields whose annotation names the default data
     * dictionary.
     */
    @Autowired
    private DictionaryDao dictionaryDao;

    /**
     * Namespace passed to sqlMapHandler by getSqlByName; set once per instance by the initializer
     * below and not changed afterwards.
     */
    private String sqlNamespace;

    /**
     * Defaults to the fully qualified entity class name, so mapping-file statements for an entity
     * are looked up under that name.
     */
    protected String getDefaultSqlNamespace(){
        return getEntityClass().getName();
    }

    {
        // Runs during construction, before any query method can call getSqlByName, so the
        // namespace is always set by the time it is read.
        sqlNamespace = getDefaultSqlNamespace();
    }

    static {
        //初始化模板引擎
        Properties props = new Properties();
        // Velocity.init runs once per class load; NullLogChute keeps the template engine from
        // writing log output.
        props.setProperty("runtime.log.logsystem.class", NullLogChute.class.getName());
        Velocity.init(props);
    }

    /**
     * Copies only non-null entries into the Velocity context, so a template's #if($name) treats a
     * null parameter exactly like a missing one; a null map yields an empty context.
     */
    protected Context generateVelocityContext(Map<String,Object> params){
        VelocityContext context = new VelocityContext();
        if(null==params){
            return context;
        }
        Iterator<String> iterator =  params.keySet().iterator();
        while(iterator.hasNext()){
            String key = iterator.next();
            Object value = params.get(key);
            if(null==value){
                continue;
            }
            context.put(key,value);
        }
        return context;
    }

    /**
     * Renders the statement template named queryName with params as the Velocity context; the
     * result is the "TYPE$statement" text that createQuery, page and getObjectListBySqlKey split
     * on "$".
     */
    @Override
    public String findSQLByVelocity(String queryName,Map<String,Object> params) {
        Context context = generateVelocityContext(params);
        String sql = getSqlByName(queryName);
        StringWriter writer = new StringWriter();
        // "Hibernate" is the log tag Velocity reports for errors in this template.
        Velocity.evaluate(context, writer, "Hibernate", sql);
        return writer.toString();
    }

    /**
     * Plain EntityManager.find by primary key, so no dictionary fields are converted; returns null
     * when no row has that id.
     */
    @Override
    public T getWithoutDic(K id) {
        assert id != null : DaoError.ID_NULL;
        return entityManager.find(getEntityClass(), id);
    }

    protected String getSqlByName(String queryName){
       return sqlMapHandler.getJpql(sqlNamespace,queryName);
    }

    /**
     * Builds "select from clazz where a = ? and b = ? ...", one equality per non-null map entry,
     * conjoined by where(Predicate...); null values drop the condition rather than test for IS
     * NULL, and a null or empty map selects every row.
     */
    protected TypedQuery<T> createTypedQuery(Map<String,Object> params,Class clazz){
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaQuery<T> criteriaQuery = criteriaBuilder.createQuery(clazz);
        Root<T> root = criteriaQuery.from(clazz);
        List<Predicate> list = new ArrayList<>();
        if(params != null) {
            for(Map.Entry<String, Object> entry : params.entrySet()){
                if(entry.getValue() != null){
                    list.add(criteriaBuilder.equal(root.get(entry.getKey()),entry.getValue()));
                }
            }
        }
        if(!list.isEmpty()) {
            Predicate[] p = new Predicate[list.size()];
            // Map keys go through root.get, so each key must name an entity attribute or the
            // criteria API throws IllegalArgumentException.
            criteriaQuery.where(list.toArray(p));
        }
        // getDeclaredField throws NoSuchFieldException rather than returning null when the class
        // has no "sort" field, so the catch below is the branch taken for unsorted entities; only
        // fields declared on clazz itself are seen, not inherited ones.
        try {
            //如果有sort属性，增加排序
            if(null != clazz.getDeclaredField("sort")){
                criteriaQuery.orderBy(criteriaBuilder.asc(root.get("sort")));
            }
        } catch (Exception e) {logger.debug("没有sortSq属性！",e);}

        return entityManager.createQuery(criteriaQuery);
    }

    /**
     * Create JPA Query. The query statement is taken from a Named Query
     * or, failing that, from the SQL mapping files
     */
    protected Query createQuery(String queryKey, Map<String, Object> params) {
        assert queryKey != null : DaoError.QUERY_KEY_NULL;

        // Looks the key up in Hibernate's named-query repository first; only when no named query
        // with that key exists is the mapping-file template rendered.
        Session session = entityManager.unwrap(Session.class);
        SessionFactoryImpl sessionFactory = (SessionFactoryImpl) session.getSessionFactory();
        NamedQueryDefinition namedQueryDefinition = sessionFactory.getNamedQueryRepository().getNamedQueryDefinition(queryKey);

        Query query;

        if(namedQueryDefinition!=null){
            query = entityManager.createNamedQuery(queryKey);
        }else{
            logger.debug("不能从注解中获取查询语句，尝试从映射文件中获取");
            String sql = findSQLByVelocity(queryKey, params);
            // The rendered text must hold a type prefix and the statement separated by "$", e.g.
            // "JPQL$select u from User u" gives qlType "JPQL" and queryQL "select u from User u";
            // any type other than "JPQL" is run as native SQL.
            String[] temp = sql.split("\\$");
            String qlType = temp[0];
            String queryQL = temp[1];
            if("JPQL".equals(qlType)){
                query = entityManager.createQuery(queryQL);
            }else{
                query = entityManager.createNativeQuery(queryQL);
            }
        }
        // Binding walks the query's declared parameters, not the map, so extra map entries are
        // ignored and a parameter with no map entry is bound to null.
        if (params != null) {
            Set<Parameter<?>> qparams = query.getParameters();
            for(Parameter<?> entry : qparams){
                query.setParameter(entry.getName(), params.get(entry.getName()));
            }
        }
        //判断是否全局开启了缓存查询
        if(cacheable){
            query.setHint(CACHE_HINT,true);
        }
        return query;
    }

    /**
     * Create JPQL Query.
     *
     * @param jpql JPQL语句
     * @param params 参数集合
     */
    protected Query createQueryByJPQL(String jpql,Map<String, Object> params) {
        assert jpql != null : DaoError.SQL_NULL;

        // Same binding rule as createQuery: each declared parameter takes params.get(name), which
        // is null when the key is missing.
        Query query  = entityManager.createQuery(jpql);
        //判断是否全局开启了缓存查询
        if(cacheable) {
            query.setHint(CACHE_HINT, true);
        }
        if(params != null) {
            Set<Parameter<?>> qparams = query.getParameters();
            for(Parameter<?> entry : qparams){
                query.setParameter(entry.getName(), params.get(entry.getName()));
            }
        }
        return query;
    }

    /**
     * Create SQL Query.
     *
     * @param sql SQL语句
     * @param clazz JPA Entity Class
     */
    @SuppressWarnings("unchecked")
    protected NativeQueryImpl createNativeQuery(String sql, Class clazz) {
        assert sql != null : DaoError.SQL_NULL;

        NativeQueryImpl query;
        // With a class the native result rows are mapped to that entity type; without one rows
        // come back as Object[] or a single scalar.
        if(clazz!=null){
            query = (NativeQueryImpl) entityManager.createNativeQuery(sql, clazz);
        }else{
            query = (NativeQueryImpl) entityManager.createNativeQuery(sql);
        }
        return query;
    }

    /**
     * Create SQL Query.
     *
     * @param sql SQL语句
     * @param params 参数集合
     * @param clazz JPA Entity Class
     */
    @SuppressWarnings("unchecked")
    protected NativeQueryImpl createNativeQuery(String sql, Map<String, Object> params, Class clazz) {
        NativeQueryImpl query = createNativeQuery(sql,clazz);
        if(params != null) {
            for(Map.Entry<String, Object> entry : params.entrySet()){
                Object value = entry.getValue();
                // 只供模板使用、语句中没有的参数不设置
                if(!query.getParameterMetadata().getNamedParameterNames().contains(entry.getKey())){
                    continue;
                }
                // Collection values go through setParameterList so that a clause like "in (:ids)"
                // expands to one bind placeholder per element.
                if(value instanceof Collection){
                    query.setParameterList(entry.getKey(), (Collection)value);
                }else {
                    query.setParameter(entry.getKey(), value);
                }
            }
        }
        return query;
    }

    /**
     * Create SQL Query.
     *
     * @param sql SQL语句
     * @param params 参数集合
     * @param clazz JPA Entity Class
     */
    @SuppressWarnings("unchecked")
    protected NativeQueryImpl createNativeQuery(String sql, List<Object> params, Class clazz) {
        NativeQueryImpl query = createNativeQuery(sql,clazz);
        if(params != null) {
            // Positional parameters are 1-based in JPA, so a list [a, b] binds ?1 = a and ?2 = b.
            int i = 1;
            for(Object param : params){
              query.setParameter(i++,param);
            }
        }
        return query;

    }

    /**
     * Create order by clause.
     */
    protected String createOrderSql(String sql,Sort sort) {
        // Appends each sort order as "property DIRECTION"; e.g. "select u from User u" with name
        // ASC then age DESC becomes "select u from User u order by name ASC , age DESC". A null
        // sort returns sql unchanged.
        if (sort != null) {
            Iterator<Sort.Order> orders = sort.iterator();
            StringBuilder query = new StringBuilder(sql);
            while (orders.hasNext()) {
                Sort.Order order = orders.next();
                // 排序属性拼接进语句，只接受属性名
                if (!order.getProperty().matches("[\\w.]+")) {
                    throw new IllegalArgumentException("不合法的排序属性：" + order.getProperty());
                }
                // The check is case-insensitive over the whole statement built so far, so a
                // statement that already has an ORDER BY gets the new keys after a comma, and
                // later orders from the same Sort do the same.
                if (query.toString().toLowerCase().contains("order by")) {
                    query.append(" , ");
                } else {
                    query.append(" order by ");
                }
                query.append(order.getProperty());
                query.append(" ");
                query.append(order.getDirection());
            }

            return query.toString();
        }

        return sql;
    }

    @Override
    public T save(T entity) {
       // persist makes the passed instance managed and assigns a generated id at flush or earlier,
       // so the same reference is returned.
       entityManager.persist(entity);
       return entity;
    }

    @Override
    public T update(T entity) {
        // merge copies the state onto a managed instance and returns that instance; the argument
        // itself stays detached.
        return entityManager.merge(entity);
    }

    @Override
    public T saveOrUpdate(T entity) {
        // A null id or an id with no row is persisted; otherwise it is merged. The passed entity
        // is returned either way, so after a merge the caller holds the unmanaged instance, not
        // the managed copy.
        K id = (K)entity.getId();
        if(id == null || getById(id) == null) {
            save(entity);
        } else {
            update(entity);
        }
        return entity;
    }

    @Override
    public List<T> batchSave(List<T> entities) {
        // Every batchSize entities the pending inserts are flushed and the persistence context
        // cleared, so memory stays bounded; e.g. with batchSize 50 and 120 entities it flushes
        // after the 50th and 100th, and the last 20 are written at the next flush or commit.
        // Entities flushed before a clear are detached afterwards.
        int count = 0;
        for(T entity:entities){
            count++;
            entityManager.persist(entity);
            if(count % batchSize == 0){
                entityManager.flush();
                entityManager.clear();
            }
        }
        return entities;
    }

    @Override
    public List<T> batchUpdate(List<T> entities) {
        // Same flush-and-clear rhythm as batchSave, applied to merge.
        int count = 0;
        for(T entity:entities){
            count++;
            entityManager.merge(entity);
            if(count % batchSize == 0){
                entityManager.flush();
                entityManager.clear();
            }
        }
        return entities;
    }

    @Override
    public boolean deleteById(K id) {
        assert id != null : DaoError.ID_NULL;
        // Loads the entity first so a missing id returns false instead of failing on remove.
        T entity = entityManager.find(getEntityClass(),id);
        if(entity == null) {
            return false;
        } else {
            // Entities whose class counts as logically deleted are kept and only have delFlag set
            // to 1; others are physically removed.
            if(isLogicDel(entity.getClass())) {
                entity.setDelFlag(1);
                entityManager.merge(entity);
            } else {
                entityManager.remove(entity);
            }
        }
        return true;
    }

    @Override
    public boolean delete(T entity) {
        assert entity != null : DaoError.ENTITY_NULL;
        if(isLogicDel(entity.getClass())){
            entity.setDelFlag(1);
            entityManager.merge(entity);
        }else{
            // remove only accepts a managed instance, so a detached entity is merged first and the
            // managed copy is removed.
            entityManager.remove(entityManager.contains(entity) ? entity : entityManager.merge(entity));
        }
        return true;
    }

    @Override
    public int batchDeleteById(List<K> ids) {
        assert ids != null : DaoError.ID_NULL;
        if(ids.isEmpty())
            return 0;
        int count = 0;
        // Each id is deleted independently: a RuntimeException for one id is logged and skipped,
        // and only ids that returned true are counted, so the result can be smaller than
        // ids.size().
        for(K id: ids){
            try{
                if(deleteById(id)) {
                    count++;
                    // Flush and clear run on every batchSize-th successful deletion, not on every
                    // batchSize-th id.
                    if(count % batchSize == 0){
                        entityManager.flush();
                        entityManager.clear();
                    }
                }
            }catch (RuntimeException e){
                logger.warn("删除实体（{}）失败",id, e);
            }
        }
        return count;
    }

    @Override
    public int batchDelete(List<T> entities) {
        assert entities != null : DaoError.ENTITY_NULL;
        if(entities.isEmpty())
            return 0;
        int count = 0;
        for(T entity:entities){
            try {
                // count only advances when delete returns without throwing; a failing entity is
                // logged with its id and the loop moves on.
                delete(entity);
                count++;
                if(count % batchSize == 0){
                    entityManager.flush();
                    entityManager.clear();
                }
            }catch (RuntimeException e){
                logger.warn("删除实体（{}）失败",entity.getId(), e);
            }
        }
        return count;
    }

    private String camelName(String name){
        // Upper-cases only the first character to form accessor names, e.g. "status" becomes
        // "Status" for getStatus and setStatus.
        StringBuilder sb = new StringBuilder(name.substring(0,1).toUpperCase());
        sb.append(name.substring(1));
        return sb.toString();
    }


    /**
     * 注意无论找到记录与否，都要返回entity
     * @param entity
     */
    @Override
    public T setDataDictionary(T entity){
        // Any failure here, such as a missing getter or a setter not taking String, a non-String
        // field or a missing dictionary row, is caught below; conversion stops at that field, and
        // fields already rewritten keep their new values.
        try {

            // Only fields and methods declared directly on the entity class are examined;
            // @Dictionary fields inherited from a superclass are not converted.
            Field[] fields = getEntityClass().getDeclaredFields();
            for(Field field:fields){
                Dictionary dictionary = field.getAnnotation(Dictionary.class);
                if(dictionary!=null){
                    String camelName = camelName(field.getName());//字段名的驼峰名称
                    Method getMethod = getEntityClass().getDeclaredMethod("get"+camelName);//实体对象字段的get方法
                    Method setMethod = getEntityClass().getDeclaredMethod("set"+camelName, String.class);//实体对象字段的set方法
                    // A value that is null, empty or already contains the separator is left alone,
                    // which keeps a second call on the same entity from converting it again.
                    String value = (String)getMethod.invoke(entity);//执行get方法获取字段值
                    //判断字段值是否已经转换过或者为空
                    if(value!=null && !value.contains(Dictionary.SEPERATOR) && !value.equals("")){
                        //从注解中获取字典信息
                        String dictTable = dictionary.dictTable();//字典表名
                        String dictField = dictionary.dictField();//字典表代码字段
                        StringBuilder sb = new StringBuilder();
                        // Default dictionary: the code is resolved through dictionaryDao and
                        // stored as DEFAULT, field, code and text joined by the separator.
                        if(Dictionary.DEFAULT_DATA_DICTIONARY.equals(dictTable)){
                            IDataDictionary dataDictionary = dictionaryDao.getDataDictionaryByCode(dictField,value);
                            sb.append(Dictionary.DEFAULT_DATA_DICTIONARY);
                            sb.append(Dictionary.SEPERATOR);
                            sb.append(dictField);
                            sb.append(Dictionary.SEPERATOR);
                            sb.append(dataDictionary.getCode());
                            sb.append(Dictionary.SEPERATOR);
                            sb.append(dataDictionary.getText());
                            setMethod.invoke(entity,sb.toString());
                        }else{
                            // Any other table: a native query selects the code and text columns
                            // for the row whose code column equals the value, and the field is
                            // rewritten as table, code field, text field, original value and
                            // looked-up text joined by the separator.
                            String dictText = dictionary.dictText();//字典表名称字段
                            //查询
                            sb.append("select ");
                            sb.append(dictField);
                            sb.append(", ");
                            sb.append(dictText);
                            sb.append(" from ");
                            sb.append(dictTable);
                            sb.append(" where ");
                            sb.append(dictField);
                            sb.append(" = :");
                            sb.append(dictField);
                            Map<String,Object> params = new HashMap<>();
                            params.put(dictField,value);
                            // getMapBySql uses the alias-to-map transformer, so the text is read
                            // back under the column name given in dictText.
                            Map<String,Object> result = getMapBySql(sb.toString(), params);
                            sb.delete(0,sb.length());//清空sb
                            sb.append(dictTable);
                            sb.append(Dictionary.SEPERATOR);
                            sb.append(dictField);
                            sb.append(Dictionary.SEPERATOR);
                            sb.append(dictText);
                            sb.append(Dictionary.SEPERATOR);
                            sb.append(value);
                            sb.append(Dictionary.SEPERATOR);
                            sb.append(result.get(dictText));
                            setMethod.invoke(entity,sb.toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Logged at debug only, so a failed conversion is silent at normal log levels and the
            // entity comes back unchanged from that field on.
            logger.debug("数据字典转换出错",e);
        }
        return entity;
    }


    /**
     * 获取实体
     * @param id
     */
    @Override
    public T getById(K id) {
        assert id != null : DaoError.ID_NULL;
        // Same lookup as getWithoutDic; a null return means no row has that id.
        return entityManager.find(getEntityClass(), id);
    }

    @Override
    public T getByProperty(Map<String, Object> params) {
        // getSingleResult also throws NonUniqueResultException when more than one row matches;
        // only the no-row case is turned into null.
        TypedQuery<T> typedQuery = createTypedQuery(params,getEntityClass());
        try {
            return typedQuery.getSingleResult();
        } catch (NoResultException ne) {
            logger.warn(NO_RESULT, ne);
            return null;
        }
    }

    /**
     * 只获取实体数据，并不根据实体属性记录关联表数据字典
     * @param params
     */
    @Override
    public T getByPropertyWithoutDic(Map<String, Object> params) {
        // Runs the identical criteria query as getByProperty, with the same null-on-no-row
        // handling.
        TypedQuery<T> typedQuery = createTypedQuery(params,getEntityClass());
        try {
            return typedQuery.getSingleResult();
        } catch (NoResultException ne) {
            logger.warn(NO_RESULT, ne);
            return null;
        }
    }

    /**
     * 获取实体列表
     * @param params
     */
    @Override
    public List<T> findByProperty(Map<String, Object> params) {
           TypedQuery<T> typedQuery = createTypedQuery(params,getEntityClass());
           return typedQuery.getResultList();
    }

    /**
     * 获取实体列表
     * @param ids
     */
    @Override
    public List<T> find(List<K> ids) {
        // An empty list returns a new empty list without touching the database.
        assert ids != null : DaoError.ID_NULL;
        if(ids.isEmpty())
            return Lists.newArrayList();
        // Hibernate's multiLoad fetches the ids in SQL batches of batchSize ids each.
        Session session = entityManager.unwrap(Session.class);
        return session.byMultipleIds(getEntityClass())
                .withBatchSize(batchSize)
                .multiLoad(ids);
    }

    /**
     * 获取实体列表
     */
    @Override
    public List<T> findAll() {
        // A null map adds no predicates, so every row is returned, ascending by "sort" when the
        // entity declares that field.
        return findByProperty(null);
    }

    /**
     * 根据自定义的sql语句查询
     * @param queryKey
     * @param params
     */
    @Override
    @SuppressWarnings(value = {"unchecked"})
    public List find(String queryKey, Map<String, Object> params) {
        // Resolves the key as createQuery does; rows are whatever that JPQL or native statement
        // selects, hence the raw List.
        return createQuery(queryKey, params).getResultList();
    }

    @Override
    public Object singleResult(String queryKey, Map<String, Object> params) {
        try {
            // Returns null when nothing matches; more than one row still throws.
            return createQuery(queryKey, params).getSingleResult();
        } catch (NoResultException ne) {
            logger.warn(NO_RESULT, ne);
            return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> getMap(String key, Map<String, Object> params) {
        try {
            Query query = createQuery(key, params);
            // Native queries turn their single row into a map keyed by column alias; JPQL results
            // are converted to a Map by BeanMapper instead. No row yields an empty map, never
            // null.
            if(query instanceof NativeQueryImpl){
                ((NativeQueryImpl) query).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
                return (Map<String, Object>) query.getSingleResult();
            }
            Object result  = query.getSingleResult();
            return BeanMapper.map(result, Map.class);
        } catch (NoResultException ne) {
            logger.warn(NO_RESULT, ne);
            return new HashMap<>();
        }
    }

    /**
     * Get map list
     *
     * @param key
     * @param params
     * @see Map
     */
    @Override
    public List<Map> getList(String key, Map<String, Object> params) {
       Query query = createQuery(key, params);
       // Native rows become alias-keyed maps directly; JPQL results are converted element by
       // element through BeanMapper.mapList.
       if(query instanceof NativeQueryImpl){
          ((NativeQueryImpl) query).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
          return query.getResultList();
       }
       List<T> results = query.getResultList();
       return BeanMapper.mapList(results,Map.class);
    }

    @Override
    public List<T> pageList(String key, Map<String, Object> params, int firstResult, int maxResult) {
        Query query = createQuery(key, params);
        // firstResult is a zero-based row offset and maxResult the page size, applied to whichever
        // query type createQuery built.
        query.setFirstResult(firstResult);
        query.setMaxResults(maxResult);
        return query.getResultList();
    }


    @Override
    public Page<T> page(String key, Map<String, Object> params, Pageable page) {
        Session session = entityManager.unwrap(Session.class);
        SessionFactoryImpl sessionFactory = (SessionFactoryImpl) session.getSessionFactory();
        // Resolves the statement as createQuery does, but keeps the text because both a count and
        // a page query have to be derived from it; a named query is always treated as JPQL.
        NamedQueryDefinition namedQueryDefinition = sessionFactory.getNamedQueryRepository().getNamedQueryDefinition(key);
        String qlType = "JPQL";
        String queryQL;
        if(namedQueryDefinition == null) {
            String sql = findSQLByVelocity(key, params);
            String[] temp = sql.split("\\$");
            qlType = temp[0];
            queryQL = temp[1];
        } else queryQL = namedQueryDefinition.getQuery();
        // The JPQL path counts with createCount(queryQL) and then fetches one page with the sort
        // keys appended; both run with the same params.
        if("JPQL".equals(qlType)){
            Long count = count(createCount(queryQL), params);
            Sort sort = page.getSort();
            List<T> list = pageListByJPQL(createOrderSql(queryQL,sort), params, page.getOffset(), page.getPageSize());
            return new PageImpl<>(list, page, count);
        }else{
            // Native statements page through pageBySql with rows mapped to the entity class.
            return pageBySql(queryQL,params,page,getEntityClass());
        }
    }

    protected Long count(String jpql,Map<String, Object> params){
        Query query = createQueryByJPQL(jpql, params);
        // A JPQL count query returns Long, so the cast holds for a statement that selects
        // count(...).
        return (Long)query.getSingleResult();
    }

    protected List<T> pageListByJPQL(String jpql,Map<String, Object> params,int firstResult,int maxResult){
        Query query = createQueryByJPQL(jpql,params);
        query.setFirstResult(firstResult);
        query.setMaxResults(maxResult);
        return  query.getResultList();
    }

    /**
     * Execute native sql.
     *
     * @param sql
     * @param params
     */
    @Override
    public int executeSql(String sql, Map<String, Object> params) {
        // Update or delete with named parameters; keys absent from the statement are skipped, and
        // the affected-row count is returned.
        Query query = createNativeQuery(sql,params,null);
        return query.executeUpdate();
    }

    @Override
    public int executeSql(String sql, List<Object> params) {
        // Positional variant: list element i binds parameter ?(i+1).
        Query query = createNativeQuery(sql,params,null);
        return query.executeUpdate();
    }

    /**
     * 根据自定义的sql语句查询
     * @param sql
     * @param params
     */
    @Override
    @SuppressWarnings(value = {"unchecked"})
    public Map<String,Object> getMapBySql(String sql, Map<String, Object> params) {
        try {
           NativeQueryImpl query = createNativeQuery(sql,params,null);
           //重要 - 这个方法要在 getResultList()/getSingleResult() 之前调用
           query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
           // Returns an empty map when no row matches; more than one row throws
           // NonUniqueResultException.
           return (Map<String,Object>)query.getSingleResult();
        } catch (NoResultException ne) {
            logger.warn(NO_RESULT, ne);
            return new HashMap<>();
        }
    }

    /**
     * 根据自定义的sql语句查询
     * @param sql
     * @param params
     */
    @Override
    @SuppressWarnings(value = {"unchecked"})
    public List<Map> getListBySql(String sql, Map<String, Object> params) {
        NativeQueryImpl query = createNativeQuery(sql,params,null);
        // The transformer must be set before getResultList; each row becomes a map keyed by column
        // alias.
        query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
        return query.getResultList();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E> E getObjectBySql(String sql, Map<String, Object> params, Class<E> clazz) {
       try {
            // clazz is passed as the native result class, so the statement's columns must map to
            // that entity type; returns null on no row.
            Query query = createNativeQuery(sql,params,clazz);
            return (E) query.getSingleResult();
        } catch (NoResultException ne) {
            logger.warn(NO_RESULT, ne);
            return null;
        }
    }

    @Override
    @SuppressWarnings(value = {"unchecked"})
    public <E> List<E> getObjectListBySql(String sql, Map<String, Object> params, Class<E> clazz) {
        Query query = createNativeQuery(sql,params,clazz);
        return query.getResultList();
    }

    @Override
    public <E> List<E> getObjectListBySqlKey(String sqlKey, Map<String, Object> params, Class<E> clazz) {
        // Always runs the part after "$" as native SQL, whatever type prefix the rendered text
        // carries.
        String sql = findSQLByVelocity(sqlKey,params);
        String[] temp = sql.split("\\$");
        String queryQL = temp[1];
        // Unlike createNativeQuery, every entry in params is bound by name, so each key must
        // appear as a named parameter in the rendered statement.
        Query query = entityManager.createNativeQuery(queryQL);
        if(params != null) {
              for(Map.Entry<String, Object> entry : params.entrySet()){
                  query.setParameter(entry.getKey(), entry.getValue());
              }
        }
        // aliasToBean fills a new clazz instance per row by matching column aliases to its
        // property names, so clazz need not be an entity.
        query.unwrap(SQLQuery.class).setResultTransformer(Transformers.aliasToBean(clazz));
        return query.getResultList();
    }

    @Override
    public <E> List<E> pageListBySql(String sql, Class<E> clazz, Map<String, Object> params, int firstResult, int maxResult) {
        Query query = createNativeQuery(sql,params,clazz);
        // setMaxResults and setFirstResult are independent settings, so the order they are called
        // in does not matter.
        query.setMaxResults(maxResult);
        query.setFirstResult(firstResult);
        return query.getResultList();
    }

    @Override
    public <E> List<E> pageListBySql(String sql, Class<E> clazz, List<Object> params,int firstResult, int maxResult) {
        Query query = createNativeQuery(sql,params,clazz);
        query.setMaxResults(maxResult);
        query.setFirstResult(firstResult);
        return query.getResultList();
    }

    @Override
    public <E> Page<E>  pageBySql(String sql, Map<String, Object> params,Pageable page,Class<E> clazz) {
        // Counts with createCount(sql) and the same params, then fetches the page with the sort
        // appended; the Page total is this count, not the list size.
        Long count = countBySql(createCount(sql), params);
        Sort sort = page.getSort();
        List<E> list = pageListBySql(createOrderSql(sql,sort), clazz, params, page.getOffset(), page.getPageSize());
        return new PageImpl<>(list, page, count);
    }

    protected Long countBySql(String sql,Map<String, Object> params){
        Query query = createNativeQuery(sql, params,null);
        // Native count types differ by database and driver (Long, BigInteger, BigDecimal and so
        // on), so the value is read through Number.
        return ((Number)query.getSingleResult()).longValue();
    }

    protected Long countBySql(String sql,List<Object> params){
        Query query = createNativeQuery(sql, params,null);
        return ((Number)query.getSingleResult()).longValue();

    }

    @Override
    public <E> Page<E> pageBySql(String sql, List<Object> params,Pageable page, Class<E> clazz) {
        // Positional-parameter twin of the map-based pageBySql; the same list binds both the count
        // and the page query.
        Long count = countBySql(createCount(sql),params);
        Sort sort = page.getSort();
        List<E> list = pageListBySql(createOrderSql(sql,sort), clazz, params, page.getOffset(), page.getPageSize());
        return new PageImpl<>(list, page, count);
    }

    @Override
    public Page<T> findByPage(Map<String, Object> params, Pageable pageable) {
        // Criteria paging: equality predicates from the non-null map entries, ordering from
        // pageable's sort, then a separate count(params) with the same predicates for the total.
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaQuery<T> criteriaQuery = criteriaBuilder.createQuery(getEntityClass());
        Root<T> root = criteriaQuery.from(getEntityClass());
        List<Predicate> predicates = new ArrayList<>();
        if(params != null) {
            for(Map.Entry<String, Object> entry : params.entrySet()){
                if(entry.getValue() != null){
                    predicates.add(criteriaBuilder.equal(root.get(entry.getKey()),entry.getValue()));
                }
            }
        }
        if(!predicates.isEmpty()) {
            Predicate[] p = new Predicate[predicates.size()];
            criteriaQuery.where(predicates.toArray(p));
        }
        //设置排序
        Sort sort = pageable.getSort();
        // A null sort gives an empty iterator, so orderBy receives an empty list and the query has
        // no ORDER BY; sort properties go through root.get and must name entity attributes.
        Iterator<Sort.Order> orders = sort == null ? Lists.<Sort.Order>newArrayList().iterator() : sort.iterator();
        List<Order> orderList = Lists.newArrayList();
        while(orders.hasNext()){
            Sort.Order order = orders.next();
            if(order.isAscending()) {
                orderList.add(criteriaBuilder.asc(root.get(order.getProperty())));
            }else{
                orderList.add(criteriaBuilder.desc(root.get(order.getProperty())));
            }
        }
        criteriaQuery.orderBy(orderList);
        TypedQuery<T> typedQuery = entityManager.createQuery(criteriaQuery);
        typedQuery.setMaxResults(pageable.getPageSize());
        typedQuery.setFirstResult(pageable.getOffset());
        List<T> list = typedQuery.getResultList();
        //获取总记录数
        Long count = count(params);
        return new PageImpl<T>(list,pageable,count);
    }




    /**
     * Same equality predicates as createTypedQuery, wrapped in count(root), so a null or empty map
     * counts every row of the entity.
     */
    protected Long count(Map<String, Object> params){
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);
        Root<T> root = criteriaQuery.from(getEntityClass());
        criteriaQuery.select(criteriaBuilder.count(root));
        List<Predicate> list = new ArrayList<>();
        if(params != null) {
            for(Map.Entry<String, Object> entry : params.entrySet()){
                if(entry.getValue() != null){
                    list.add(criteriaBuilder.equal(root.get(entry.getKey()),entry.getValue()));
                }
            }
        }
        if(!list.isEmpty()) {
            Predicate[] p = new Predicate[list.size()];
            criteriaQuery.where(list.toArray(p));
        }
        return entityManager.createQuery(criteriaQuery).getSingleResult();
    }

    @Override
    public int executeByKey(String key, Map<String,Object> params) {
        // Resolves and binds like createQuery and returns the affected-row count; the cache hint
        // set when cacheable is on plays no part in an update.
        return createQuery(key,params).executeUpdate();
    }
}
