/*
 * JPA entity for one scheduled task stored in table udp_job: a name, the bean or class that runs
 * it, its cron expression and a status. The named query findTasks returns every job whose status
 * differs from the :jobStatus parameter, so a caller passes the status to exclude.
 */
package com.zendetro.framework.core.task.model;

import com.zendetro.framework.core.model.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * 定时任务实体
 *
 */
@Entity
@Table(name = "udp_job")
@NamedQuery(name = "findTasks", query = "select j from Job j where j.jobStatus <> :jobStatus")
public class Job extends BaseEntity<String> {

    /**
     * 任务名称，调度时作为任务的唯一标识
     */
    @Column(name = "job_name", length = 100, nullable = false, unique = true)
    private String jobName;

    /**
     * 执行任务的 Spring bean 名称或 {@link com.zendetro.framework.core.task.service.AbstractJobBean} 子类的全类名
     */
    @Column(name = "job_bean", length = 200, nullable = false)
    private String jobBean;

    /**
     * cron 表达式
     */
    @Column(name = "cron_expression", length = 100, nullable = false)
    private String cronExpression;

    /**
     * 任务运行状态 {@link JobStatus}
     */
    @Column(name = "job_status", length = 1)
    private JobStatus jobStatus;

    public String getJobName() {
        return jobName;
    }

    /**
     * The column is unique and not null, so persisting a second job with the same name, or a job
     * with no name, fails in the database.
     */
    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJobBean() {
        return jobBean;
    }

    public void setJobBean(String jobBean) {
        this.jobBean = jobBean;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public JobStatus getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(JobStatus jobStatus) {
        this.jobStatus = jobStatus;
    }
}
