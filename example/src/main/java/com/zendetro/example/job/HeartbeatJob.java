/*
 * Job bean registered as heartbeatJob. Its execute step only writes an info log naming the job
 * returned by getJob().
 */
package com.zendetro.example.job;

import com.zendetro.framework.core.task.service.AbstractJobBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 示例定时任务：每次运行写一条日志，运行记录由 AbstractJobBean 保存
 */
@Component("heartbeatJob")
public class HeartbeatJob extends AbstractJobBean {

    private static final Logger logger = LoggerFactory.getLogger(HeartbeatJob.class);

    @Override
    protected void execute() {
        logger.info("任务 -- {} -- 运行", getJob().getJobName());
    }
}
