package com.zendetro.framework.core.dao.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * 注解标示实体变动监控，默认监控所有类型
 */

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface Monitor {
	/**
	 * 动作类型
	 */
	MonitorType[] types() default { MonitorType.ALL };
	/**
	 * 操作名称
	 */
	String name() default "";
}
