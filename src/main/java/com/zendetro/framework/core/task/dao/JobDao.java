package com.zendetro.framework.core.task.dao;

import com.zendetro.framework.core.dao.GenericDao;
import com.zendetro.framework.core.task.model.Job;

/**
 * Job DAO
 *
 */
public interface JobDao extends GenericDao<Job, String> {
}
