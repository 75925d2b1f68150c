package com.zendetro.framework.core.task.service;

import com.zendetro.framework.core.service.GeneriService;
import com.zendetro.framework.core.task.model.Job;
import com.zendetro.framework.core.task.model.JobException;

import java.util.List;

/**
 * Job Service 接口
 *
 */
public interface JobService extends GeneriService<Job, String> {
    /**
     * 获取可执行的任务列表
     * @return Job List
     */
    List<Job> getRunnableJobs();

    /**
     * 根据任务jobName查询任务
     * @param jobName jobName
     * @return Job
     */
    Job findByName(String jobName);

    /**
     * 创建任务
     * @param job job
     * @throws JobException job exception
     */
    void createJob(Job job) throws JobException;

    /**
     * 暂停任务
     * @param id 任务ID
     * @throws JobException job exception
     */
    void pauseJob(String id) throws JobException;

    /**
     * 重新开始任务
     * @param id 任务ID
     * @throws JobException job exception
     */
    void resumeJob(String id) throws JobException;

    /**
     * 删除任务
     * @param id Job ID
     * @return 1 成功
     * @throws JobException job exception
     */
    int deleteJob(String id) throws JobException;

    /**
     * 更新任务
     * @param job job
     * @return 1 成功
     * @throws JobException job exception
     */
    int updateJob(Job job) throws JobException;
}
