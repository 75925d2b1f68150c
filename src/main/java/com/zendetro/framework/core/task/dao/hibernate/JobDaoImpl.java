package com.zendetro.framework.core.task.dao.hibernate;

import com.zendetro.framework.core.dao.hibernate.GenericHibernateDaoImpl;
import com.zendetro.framework.core.task.dao.JobDao;
import com.zendetro.framework.core.task.model.Job;

/**
 * Job DaoImpl
 *
 */
public class JobDaoImpl extends GenericHibernateDaoImpl<Job, String> implements JobDao {

}
