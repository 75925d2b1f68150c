/*
 * A JPA entity mapped to udp_job_detail that records one run of a scheduled Job: its start and
 * stop times, its outcome, the elapsed milliseconds and the failure text. AbstractJobBean fills it
 * in order: startJob sets the start date and job, doJob sets the result and any error text, and
 * endJob sets the stop date and elapsed time before saving it. Because of the job_id link with
 * Hibernate's OnDelete CASCADE, a schema generated by Hibernate gives the foreign key ON DELETE
 * CASCADE, so the database removes these rows along with their Job.
 */
package com.zendetro.framework.core.task.model;

import com.zendetro.framework.core.model.BaseEntity;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

/**
 * 定时任务运行详情实体
 *
 */
@Entity
@Table(name = "udp_job_detail")
public class JobDetail extends BaseEntity<String> {

    /**
     * 定时任务
     */
    @ManyToOne(cascade = CascadeType.MERGE)
    @JoinColumn(name = "job_id")
    @OnDelete(action = OnDeleteAction.CASCADE)
    private Job job;

    /**
     * 任务运行开始时间
     */
    @Column(name = "started_date", nullable = false)
    private Date startedDate;

    /**
     * 任务运行结束时间
     */
    @Column(name = "stopped_date", nullable = false)
    private Date stoppedDate;
    /**
     * 任务运行结果 {@link JobResult}
     */
    @Column(name = "job_result", length = 1, nullable = false)
    private JobResult jobResult;

    /**
     * 任务执行时间（单位：毫秒）
     */
    @Column(name = "executed_time", length = 10, nullable = false)
    private Long executedTime;

    /**
     * 任务执行失败详细信息
     */
    @Column(name = "error_info", length = 2000)
    private String errorInfo;


    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public Date getStartedDate() {
        return startedDate;
    }

    public void setStartedDate(Date startedDate) {
        this.startedDate = startedDate;
    }

    public Date getStoppedDate() {
        return stoppedDate;
    }

    public void setStoppedDate(Date stoppedDate) {
        this.stoppedDate = stoppedDate;
    }

    public JobResult getJobResult() {
        return jobResult;
    }

    public void setJobResult(JobResult jobResult) {
        this.jobResult = jobResult;
    }

    /**
     * Holds stoppedDate minus startedDate in milliseconds, as computed in AbstractJobBean.endJob;
     * a run that starts at 10:00:00.000 and stops at 10:00:01.250 stores 1250.
     */
    public Long getExecutedTime() {
        return executedTime;
    }

    public void setExecutedTime(Long executedTime) {
        this.executedTime = executedTime;
    }

    /**
     * Stays null after a successful run; after a failure it holds the stack trace, cut to 2000
     * characters to fit the column.
     */
    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
