/*
 * A JobDetail service that inherits generic CRUD from GeneriServiceImpl; AbstractJobBean saves run
 * history through it.
 */
package com.zendetro.framework.core.task.service.impl;

import com.zendetro.framework.core.dao.GenericDao;
import com.zendetro.framework.core.service.impl.GeneriServiceImpl;
import com.zendetro.framework.core.task.model.JobDetail;
import com.zendetro.framework.core.task.service.JobDetailService;

import javax.annotation.Resource;

/**
 * Job detail ServiceImpl
 *
 */
public class JobDetailServiceImpl extends GeneriServiceImpl<JobDetail, String> implements JobDetailService {
    /**
     * The container injects the DAO here, and the inherited operations use it.
     */
    @Override
    @Resource
    protected void setDao(GenericDao<JobDetail, String> genericDao) {
        this.genericDao = genericDao;
    }
}
