package com.zendetro.framework.core.dao.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * 注解标示表关联字典表<br/>
 * 调用dao的getObjectListBySqlKey方法时返回的实体里的注解属性不会被处理，所以如果需要处理的话需要调用dao的setDataDictionary方法
 * 
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface Dictionary {
	/**
	 * 默认数据字典表
	 */
	String DEFAULT_DATA_DICTIONARY = "DataDictionary";
	/**
	 * 分隔符
	 */
	public static final String SEPERATOR = "|";
	/**
	 * 字典表名
	 */
	public String dictTable() default DEFAULT_DATA_DICTIONARY;
	/**
	 * 字典属性字段名
	 */
	public String dictText() default "";
	/**
	 * 字典值属性字段名
	 */
	public String dictField() default "";
	
	
}
