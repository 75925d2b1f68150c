/*
 * A Job service that pairs each persisted change with a matching call to
 * SpringDynamicCronTaskService, so triggers follow the database. Create saves a WAITING job and
 * schedules it. Pause saves STOPPING and cancels the trigger, resume saves WAITING and
 * reschedules, delete removes the row and the trigger, and update reschedules unless the job is
 * STOPPING. Every write runs in a transaction, and the schedule call comes after the DAO call
 * inside it.
 */
package com.zendetro.framework.core.task.service.impl;

import com.zendetro.framework.core.dao.GenericDao;
import com.zendetro.framework.core.service.impl.GeneriServiceImpl;
import com.zendetro.framework.core.task.model.Job;
import com.zendetro.framework.core.task.model.JobException;
import com.zendetro.framework.core.task.model.JobStatus;
import com.zendetro.framework.core.task.service.JobService;
import com.zendetro.framework.core.task.service.SpringDynamicCronTaskService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.transaction.annotation.Transactional;

/**
 * Job ServiceImpl
 *
 */
public class JobServiceImpl extends GeneriServiceImpl<Job, String> implements JobService {
    @Resource
    private SpringDynamicCronTaskService springDynamicCronTaskService;

    @Override
    @Transactional(readOnly = true)
    public List<Job> getRunnableJobs() {
        Map<String, Object> params = new HashMap<>();
        // The named query findTasks receives STOPPING as its jobStatus parameter;
        // afterPropertiesSet schedules whatever it returns.
        params.put("jobStatus", JobStatus.STOPPING);
        return genericDao.find("findTasks", params);
    }

    @Override
    @Transactional(readOnly = true)
    public Job findByName(String jobName) {
        Map<String, Object> params = new HashMap<>();
        params.put("jobName", jobName);
        return genericDao.getByProperty(params);
    }

    @Override
    @Transactional
    public void createJob(Job job) throws JobException {
        job.setCreatedDate(new Date());
        // 创建任务时，状态默认为等待执行，持久化后启动任务
        job.setJobStatus(JobStatus.WAITING);
        genericDao.save(job);
        // Scheduling happens after save, so the job row is written before its trigger is
        // registered.
        springDynamicCronTaskService.startJob(job);
    }

    @Override
    @Transactional
    public void pauseJob(String id) throws JobException {
        Job job = genericDao.getById(id);
        job.setJobStatus(JobStatus.STOPPING);
        job.setUpdatedDate(new Date());
        genericDao.update(job);
        // The trigger is cancelled after the STOPPING status is written, so the job stays out of
        // the schedule until resumeJob is called.
        springDynamicCronTaskService.removeJob(job);
    }

    @Override
    @Transactional
    public void resumeJob(String id) throws JobException {
        Job job = genericDao.getById(id);
        job.setJobStatus(JobStatus.WAITING);
        job.setUpdatedDate(new Date());
        genericDao.update(job);
        // updateJob removes any trigger still scheduled before starting, so a job that is already
        // scheduled does not get a second trigger.
        springDynamicCronTaskService.updateJob(job);
    }

    @Override
    @Transactional
    public int deleteJob(String id) throws JobException {
        Job job = genericDao.getById(id);
        genericDao.delete(job);
        // removeJob needs only the job name, so it still works after the row has been deleted.
        springDynamicCronTaskService.removeJob(job);
        return 1;
    }

    @Override
    @Transactional
    public int updateJob(Job job) throws JobException {
        job.setUpdatedDate(new Date());
        genericDao.update(job);
        // 任务未停止时重新调度任务，使修改实时生效
        if (JobStatus.STOPPING != job.getJobStatus()) {
            springDynamicCronTaskService.updateJob(job);
        }
        return 1;
    }

    @Override
    @Resource
    protected void setDao(GenericDao<Job, String> genericDao) {
        // The container injects the DAO used by genericDao.find, getByProperty, save, update and
        // delete above.
        this.genericDao = genericDao;
    }
}
