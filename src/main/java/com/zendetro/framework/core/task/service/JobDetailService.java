package com.zendetro.framework.core.task.service;

import com.zendetro.framework.core.service.GeneriService;
import com.zendetro.framework.core.task.model.JobDetail;

/**
 * Job detail Service
 *
 */
public interface JobDetailService extends GeneriService<JobDetail, String> {
}
