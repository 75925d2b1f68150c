/*
 * Loads properties as soon as setLocation is called, reading the file as UTF-8 and closing the
 * stream; getConfig returns the live object, so properties set on it later are seen by every user.
 */
package com.zendetro.framework.utils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.collections.ExtendedProperties;
import org.springframework.core.io.Resource;

/**
 * 系统配置，从 Spring 配置中指定的 properties 文件加载
 */
public class SysConfig {

    private ExtendedProperties config = new ExtendedProperties();

    /**
     * 设置并加载配置文件
     *
     * @param location properties 文件
     */
    public void setLocation(Resource location) throws IOException {
        try (InputStream in = location.getInputStream()) {
            config.load(in, "UTF-8");
        }
    }

    public ExtendedProperties getConfig() {
        return config;
    }
}
