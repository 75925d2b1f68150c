package com.zendetro.framework.core.task.dao;

import com.zendetro.framework.core.dao.GenericDao;
import com.zendetro.framework.core.task.model.JobDetail;

/**
 * Job Detail DAO
 *
 */
public interface JobDetailDao extends GenericDao<JobDetail, String> {
}
