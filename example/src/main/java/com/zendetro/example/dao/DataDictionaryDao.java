/*
 * Looks up one dictionary entry by category and code through a JPA query. It serves the
 * framework's DictionaryDao, which translates @Dictionary fields.
 */
package com.zendetro.example.dao;

import com.zendetro.example.model.DataDictionary;
import com.zendetro.framework.core.dao.DictionaryDao;
import com.zendetro.framework.core.model.IDataDictionary;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;

/**
 * 数据字典查询：tableName 为字典类别，code 为编码
 */
@Repository
public class DataDictionaryDao implements DictionaryDao {

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public IDataDictionary getDataDictionaryByCode(String tableName, String code) {
        List<DataDictionary> list = entityManager
                .createQuery("select d from DataDictionary d where d.type = :type and d.code = :code", DataDictionary.class)
                .setParameter("type", tableName).setParameter("code", code).getResultList();
        // Returns null when nothing matches. If several rows share the type and code, whichever
        // row the query returns first is used.
        return list.isEmpty() ? null : list.get(0);
    }
}
