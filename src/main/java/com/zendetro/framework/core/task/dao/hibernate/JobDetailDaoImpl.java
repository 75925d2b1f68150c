package com.zendetro.framework.core.task.dao.hibernate;

import com.zendetro.framework.core.dao.hibernate.GenericHibernateDaoImpl;
import com.zendetro.framework.core.task.dao.JobDetailDao;
import com.zendetro.framework.core.task.model.JobDetail;

/**
 * Job Detail Dao Impl
 *
 */
public class JobDetailDaoImpl extends GenericHibernateDaoImpl<JobDetail, String> implements JobDetailDao {
}
