/*
 * Supplies helpers for GenericDao implementations: resolving the entity and key classes from the
 * subclass's generic type arguments, rewriting a query into a row-count query, and applying or
 * reversing DataEncode field encryption by reflection. The annotations name SysConfig entries
 * rather than holding keys, so sysConfig must be injected before encodeEntity or decodeEntity
 * runs.
 */
package com.zendetro.framework.core.dao;

import com.zendetro.framework.core.dao.annotation.DataEncode;
import com.zendetro.framework.core.dao.annotation.LogicDel;
import com.zendetro.framework.core.model.Persistentable;
import com.zendetro.framework.utils.Encodes;
import com.zendetro.framework.utils.Reflections;
import com.zendetro.framework.utils.SysConfig;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractGenericDaoImpl<T extends Persistentable, K extends Serializable> implements GenericDao<T, K> {

	private static final String SELECT = "SELECT";
	private static final String FROM = "FROM";
	private static final String COUNT = " COUNT(*) ";
	
    /**
     * 实体类型
     */
	protected Class<T> entityClass;
	/**
	 * 主键类型
	 */
	protected Class<K> keyClass;
	/**
	 * 系统配置属性
	 */
	@Autowired protected SysConfig sysConfig;
	
	/**
     * 自定义设置要通过dao来操作的实体类型<br/>
     *     
     * @param entityClass 实体类型
     */
	@Override
	public void setEntityClass(Class<T> entityClass) {
		this.entityClass = entityClass;
	}
	/**
	 * 获取实体类的类型
	 */
    @SuppressWarnings("unchecked")
	public Class<T> getEntityClass() {
        if (null == entityClass) {
            // Reads the immediate superclass's type arguments, so the subclass must extend this
            // class directly with concrete types; for example, AbstractGenericDaoImpl<User, Long>
            // gives User here and Long in getKeyClass.
            ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();
            entityClass = (Class<T>) parameterizedType.getActualTypeArguments()[0];
        }
        return entityClass;
    }
    /**
     * 获取主键的类型
     */
    @SuppressWarnings("unchecked")
	protected Class<K> getKeyClass() {
        if (null == keyClass) {
            ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();
            keyClass = (Class<K>) parameterizedType.getActualTypeArguments()[1];
        }
        return keyClass;
    }
	/**
	 * 创建记录数查询语句
	 * @param sql 原SQL语句
	 * @return 记录数查询语句
	 */
	protected String createCount(String sql) {
		// Queries with group by, case when or distinct are wrapped whole, because replacing their
		// select list would change the count; these checks are plain substring tests.
		if ((sql.toLowerCase().contains("group") && sql.toLowerCase().contains("by")) || (sql.toLowerCase().contains("case") && sql.toLowerCase().contains("when"))
				|| sql.toLowerCase().contains("distinct")) {
            return "select count(*) from (" + sql + ") temprecordtable";
		}else {
			int firstSelect = sql.toUpperCase().indexOf(SELECT);
			// 第一个不在括号（子查询、函数）中的from关键字，列名中的from不算
			int firstFrom = -1;
			// A word-bounded FROM counts only when the text before it has balanced parentheses,
			// which skips one inside a subquery or function; if there is none, firstFrom stays -1
			// and the replace below throws.
			Matcher from = Pattern.compile("\\b" + FROM + "\\b", Pattern.CASE_INSENSITIVE).matcher(sql);
			while (firstFrom < 0 && from.find()) {
				String before = sql.substring(0, from.start());
				if (StringUtils.countMatches(before, '(') == StringUtils.countMatches(before, ')')) {
					firstFrom = from.start();
				}
			}
			StringBuilder sb = new StringBuilder(sql);
			// For example, SELECT a, b FROM t ORDER BY a has firstSelect 0 and firstFrom 12,
			// giving SELECT COUNT(*) FROM t ORDER BY a before the trim below.
			sb.replace(firstSelect + SELECT.length(), firstFrom, COUNT);
			// 去掉排序，H2等数据库不允许记录数查询带order by
			int orderBy = sb.toString().toLowerCase().lastIndexOf("order by");
			return orderBy < 0 ? sb.toString() : sb.substring(0, orderBy);
		}
	}

	/**
	 * 加密实体中字段
	 * @param entity
	 */
	protected void encodeEntity(T entity) {
		// Scans only fields declared on the entity class, not inherited ones; annotated fields
		// need String getters and setters and are overwritten in place, with AES and DES applied
		// even to blank values.
		Field[] fields = getEntityClass().getDeclaredFields();
		for(Field field : fields) {
			DataEncode dataEncode = field.getAnnotation(DataEncode.class);
			if(dataEncode != null){
				String value = (String) Reflections.invokeGetter(entity, field.getName());
				// This entry is read even for MD5 and SHA1, which ignore it.
				String privateKey = sysConfig.getConfig().getString(dataEncode.privateKey());
				switch(dataEncode.encodeType()) {
				case AES:
					Reflections.invokeSetter(entity, field.getName(), Encodes.aesEncrypt(value, privateKey));
					break;
				case DES:
					Reflections.invokeSetter(entity, field.getName(), Encodes.desEncrypt(value, privateKey));
					break;
				case MD5:
					if(StringUtils.isNotBlank(value)) {
						Reflections.invokeSetter(entity, field.getName(), Encodes.encodeMD5(value));
					}
					break;
				case RSA:
					if(StringUtils.isNotBlank(value)) {
						Reflections.invokeSetter(entity, field.getName(), Encodes.rsaEncrypt(value, privateKey));
					}
					break;
				case SHA1:
					if(StringUtils.isNotBlank(value)) {
						Reflections.invokeSetter(entity, field.getName(), Encodes.shaEncrypt(value));
					}
					break;
				default:
					break;
				}
			}
		}
	}
	/**
	 * 解密实体中字段
	 * @param entity
	 */
	protected void decodeEntity(T entity) {
		// Keys are fetched only when the annotation names them, so an unnamed key is passed as
		// null.
		Field[] fields = getEntityClass().getDeclaredFields();
		for(Field field : fields) {
			DataEncode dataEncode = field.getAnnotation(DataEncode.class);
			if(dataEncode != null){
				String value = (String) Reflections.invokeGetter(entity, field.getName());
				String privateKey = null;
				if(StringUtils.isNotBlank(dataEncode.privateKey())) {
					privateKey = sysConfig.getConfig().getString(dataEncode.privateKey());
				}
				String publicKey = null;
				if(StringUtils.isNotBlank(dataEncode.publicKey())) {
					publicKey = sysConfig.getConfig().getString(dataEncode.publicKey());
				}
				switch(dataEncode.encodeType()) {
				case AES:
					Reflections.invokeSetter(entity, field.getName(), Encodes.aesDecrypt(value, privateKey));
					break;
				case DES:
					Reflections.invokeSetter(entity, field.getName(), Encodes.desDecrypt(value, privateKey));
					break;
				// RSA decrypts with the publicKey entry while encodeEntity encrypts with
				// privateKey; MD5 and SHA1 hashes fall to default and stay as stored.
				case RSA:
					if(StringUtils.isNotBlank(value)) {
						Reflections.invokeSetter(entity, field.getName(), Encodes.rsaDecrypt(value, publicKey));
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Sees only annotations on clazz itself; LogicDel is not marked Inherited, so a subclass of an
	 * annotated class returns false.
	 */
	protected boolean isLogicDel(Class<?> clazz) {
		Annotation[] annotations = clazz.getAnnotations();
		for(Annotation annotation : annotations) {
			if(annotation instanceof LogicDel) {
				return true;
			}
		}
		return false;
	}
}
