/*
 * Exposes the Spring ApplicationContext to static callers by storing it in one static instance.
 */
package com.zendetro.framework.utils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 *
 * spring 容器，保存注入的 ApplicationContext，供静态方法获取 bean
 *
 */
public class SpringContextUtil implements ApplicationContextAware {

    private static SpringContextUtil instance = new SpringContextUtil();

    private ApplicationContext applicationContext;

    private SpringContextUtil() {

    }

    public void setApplicationContext(ApplicationContext applicationContext) {
        // Spring calls this on the bean it creates, yet the context is written into the static
        // instance so the static getters see it. Before this call, getApplicationContext returns
        // null and getBean throws NullPointerException.
        instance.applicationContext = applicationContext;
    }

    public static ApplicationContext getApplicationContext() {
        return instance.applicationContext;
    }

    public static Object getBean(String name) {
        return instance.applicationContext.getBean(name);
    }
}
