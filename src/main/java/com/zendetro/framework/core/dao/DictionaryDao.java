package com.zendetro.framework.core.dao;

import com.zendetro.framework.core.model.IDataDictionary;

/**
 * 数据字典数据库接口
 *
 */
@FunctionalInterface
public interface DictionaryDao {
	/**
	 * 选取数据字典表中的某一字段的值，通过编码字段校验
	 * @param tableName
	 * @param code
	 */
	IDataDictionary getDataDictionaryByCode(String tableName, String code);
}
