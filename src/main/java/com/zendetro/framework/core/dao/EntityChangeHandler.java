package com.zendetro.framework.core.dao;

import com.zendetro.framework.core.model.EntityChangeList;

/**
 * 实体变动处理接口
 *
 */
@FunctionalInterface
public interface EntityChangeHandler {
	/**
	 * 处理实体变动详情
	 * @param changeList
	 */
	void handleEntityChange(EntityChangeList changeList);
}
