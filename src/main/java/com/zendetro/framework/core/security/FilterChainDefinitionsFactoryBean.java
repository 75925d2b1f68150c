/*
 * Builds the filter-chain section handed to Shiro. getObject parses the injected fixed text as INI
 * and takes its default section, where lines without a [header] land, creating an empty one when
 * the text yields none. It then returns whatever SecurityService makes of that section after
 * merging database permissions. Both setters must run before getObject, and since isSingleton is
 * true Spring calls it once and reuses the result.
 */
package com.zendetro.framework.core.security;

import org.apache.shiro.config.Ini;
import org.springframework.beans.factory.FactoryBean;

/**
 * Shiro过滤链定义：xml文件中通过fixed定义的Ini配置（每行 url = filters），
 * 交由SecurityService合并数据库中的权限后返回
 */
public class FilterChainDefinitionsFactoryBean implements FactoryBean<Ini.Section> {

    private String fixed;

    private SecurityService securityService;

    @Override
    public Ini.Section getObject() {
        Ini ini = new Ini();
        ini.load(fixed);
        Ini.Section section = ini.getSection(Ini.DEFAULT_SECTION_NAME);
        if (section == null) {
            section = ini.addSection(Ini.DEFAULT_SECTION_NAME);
        }
        return securityService.getFilterChainDefinitionFromDb(section);
    }

    @Override
    public Class<?> getObjectType() {
        return Ini.Section.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    public void setFixed(String fixed) {
        this.fixed = fixed;
    }

    public void setSecurityService(SecurityService securityService) {
        this.securityService = securityService;
    }
}
