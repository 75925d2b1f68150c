package com.zendetro.framework.core.security.model;

/**
 * 角色定义
 */
public interface IRole {
}
