/*
 * Bean named entityChangeListener that keeps every EntityChangeList it is handed in memory.
 * getRecords exposes that list.
 */
package com.zendetro.example.service;

import com.zendetro.framework.core.dao.EntityChangeHandler;
import com.zendetro.framework.core.model.EntityChangeList;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Component;

/**
 * 实体变动记录的处理：保存在内存中（监听器已将每条记录写入日志）
 */
@Component("entityChangeListener")
public class AuditLogHandler implements EntityChangeHandler {

    /**
     * Copy-on-write lets readers iterate while handlers add. The list only grows and is never
     * trimmed.
     */
    private final List<EntityChangeList> records = new CopyOnWriteArrayList<>();

    @Override
    public void handleEntityChange(EntityChangeList changeList) {
        records.add(changeList);
    }

    public List<EntityChangeList> getRecords() {
        return records;
    }
}
