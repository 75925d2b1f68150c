package com.zendetro.example.model;

import com.zendetro.framework.core.dao.annotation.Monitor;
import com.zendetro.framework.core.dao.annotation.MonitorType;
import com.zendetro.framework.core.dao.hibernate.EntityOperationListener;
import com.zendetro.framework.core.model.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Table;

/**
 * Test-only entity: deleted for real (no @LogicDel), monitored for all but read, no @Monitor name, no DAO.
 */
@Entity
@Table(name = "ex_note")
@Monitor(types = {MonitorType.CREATE, MonitorType.UPDATE, MonitorType.DELETE})
@EntityListeners(EntityOperationListener.class)
public class Note extends BaseEntity<String> {
}
