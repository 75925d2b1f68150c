/*
 * The base class for scheduled work: a subclass supplies execute, and doJob wraps each call with
 * status and history bookkeeping. A run first marks the job RUNNING, persists it and opens a new
 * JobDetail with the start time. It then calls execute and records SUCCESS, or FAILED with the
 * stack trace if an Exception is thrown. Finally it stamps the stop time and duration, saves the
 * detail and sets the job back to WAITING. setJob must be called before doJob, as
 * SpringDynamicCronTaskService.startJob does; otherwise job is null.
 */
package com.zendetro.framework.core.task.service;

import com.zendetro.framework.core.task.model.Job;
import com.zendetro.framework.core.task.model.JobDetail;
import com.zendetro.framework.core.task.model.JobResult;
import com.zendetro.framework.core.task.model.JobStatus;
import com.zendetro.framework.utils.Exceptions;

import java.util.Date;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job 执行单元
 *
 * @desc 抽象类为JobBean的基础实现， 集成抽象方法 execute， 对任务执行情况记录由基础实现
 */
public abstract class AbstractJobBean {
    private static final Logger logger = LoggerFactory.getLogger(AbstractJobBean.class);
    @Resource
    private JobService jobService;
    @Resource
    private JobDetailService jobDetailService;

    private Job job;
    private JobDetail jobDetail;

    public void doJob() {
        startJob();
        try {
            execute();
            jobDetail.setJobResult(JobResult.SUCCESS);
        } catch (Exception e) {
            logger.error("任务 -- {} -- 执行失败", job.getJobName(), e);
            jobDetail.setJobResult(JobResult.FAILED);
            // 截断到 error_info 列的长度，保证任务详情能保存
            jobDetail.setErrorInfo(StringUtils.left(Exceptions.getStackTraceAsString(e), 2000));
        }
        // This is reached after a normal return or a caught Exception, so both outcomes save a
        // detail row and restore WAITING.
        endJob();
    }

    /**
     * 任务初始化及开始执行
     */
    protected void startJob() {
        // 修改 job 运行状态为{@code JobStatus.RUNNING}
        job.setJobStatus(JobStatus.RUNNING);
        jobService.update(job);
        // 初始化 jobDetail
        jobDetail = new JobDetail();
        jobDetail.setStartedDate(new Date());
        jobDetail.setJob(job);
    }

    /**
     * 执行任务
     */
    protected abstract void execute();

    /**
     * 任务执行结束
     */
    protected void endJob() {
        // 任务执行结束时间
        jobDetail.setStoppedDate(new Date());
        // 任务执行耗时。  结束时间 - 开始时间  -> 毫秒
        long startedTime = jobDetail.getStartedDate().getTime();
        long stoppedTime = jobDetail.getStoppedDate().getTime();
        // For example, a start of 1000 ms and a stop of 4500 ms give an executed time of 3500.
        jobDetail.setExecutedTime(stoppedTime - startedTime);
        // 持久化当前任务执行详情
        jobDetailService.saveOrUpdate(jobDetail);
        // 修改 job 运行状态为{@code JobStatus.WAITING}
        job.setJobStatus(JobStatus.WAITING);
        jobService.update(job);
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public Job getJob() {
        return job;
    }
}
