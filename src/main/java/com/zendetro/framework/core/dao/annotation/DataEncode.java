package com.zendetro.framework.core.dao.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * 注解标示字段加密
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface DataEncode {
	/**
	 * 加密类型
	 */
	EncodeType encodeType();
	/**
	 * 加密键名
	 */
	String privateKey() default "";
	/**
	 * 公钥
	 */
	String publicKey() default "";
}
