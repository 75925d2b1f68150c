/*
 * Keeps Spring cron triggers in step with Job rows, so that jobs can be started, paused and
 * changed while the application runs. At startup afterPropertiesSet schedules each job returned by
 * JobService.getRunnableJobs. startJob resolves the job's AbstractJobBean, wraps it in a
 * JobRunnable and registers a CronTask. The resulting ScheduledTask is stored in taskMap under the
 * job name. removeJob cancels that task by name, and updateJob is a removal followed by a new
 * start. JobServiceImpl calls these methods after it changes a job's persisted state.
 */
package com.zendetro.framework.core.task.service;

import com.zendetro.framework.core.task.JobRunnable;
import com.zendetro.framework.core.task.model.Job;
import com.zendetro.framework.core.task.model.JobException;
import com.zendetro.framework.utils.SpringContextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTask;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

/**
 * 基于Spring的动态任务调度服务
 *
 * @desc 在Spring的任务调度基础上集成动态实现，使得可以启动任务，暂停任务和修改任务信息实时生效的功能
 * @see ScheduledTaskRegistrar
 */
public class SpringDynamicCronTaskService implements InitializingBean {
    private static final Logger logger = LoggerFactory.getLogger(SpringDynamicCronTaskService.class);
    @Resource
    private JobService jobService;
    @Resource
    private ThreadPoolTaskScheduler scheduler;

    /**
     * A single registrar is shared by all jobs; it schedules through the injected pool once
     * afterPropertiesSet has set it.
     */
    private final ScheduledTaskRegistrar registrar = new ScheduledTaskRegistrar();
    /**
     * 调度任务 Map
     *
     * @desc key: jobName,   value: {@link ScheduledTask}
     */
    private Map<String, ScheduledTask> taskMap = new HashMap<>();

    /**
     * The scheduler has to be set before any scheduleCronTask call. Each job is started in its own
     * try, so one bad job is logged and the remaining jobs are still scheduled.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        registrar.setScheduler(scheduler);
        //先初始化所有可执行的定时任务
        List<Job> jobs = jobService.getRunnableJobs();
        for (Job job : jobs) {
            try {
                startJob(job);
            } catch (Exception e) {
                logger.error("任务 -- {} --初始化失败", job.getJobName(), e);
            }
        }
    }

    /**
     * 开启定时任务
     *
     * @param job 需要执行的定时任务
     */
    public void startJob(Job job) throws JobException {
        try {
            AbstractJobBean jobBean;
            ApplicationContext context = SpringContextUtil.getApplicationContext();
            // The jobBean value is first tried as a bean name, and otherwise taken as a fully
            // qualified class name.
            if (context.containsBean(job.getJobBean())) {
                // 通过 job bean name 从 spring 上下文获取 bean
                jobBean = (AbstractJobBean) context.getBean(job.getJobBean());
            } else {
                // 不是 bean name 时按类名由 spring 创建 JobBean 对象，以注入其 @Resource 字段
                Class<AbstractJobBean> clazz = (Class<AbstractJobBean>) Class.forName(job.getJobBean());
                // createBean builds and autowires a new instance on each call, so jobs found by
                // class name do not share a bean object.
                jobBean = context.getAutowireCapableBeanFactory().createBean(clazz);
            }
            jobBean.setJob(job);
            Runnable runnable = new JobRunnable(jobBean);
            // The CronTask is scheduled immediately. An invalid cron expression or an unknown
            // class ends up in the catch below and is rethrown as JobException.
            ScheduledTask scheduledTask = registrar.scheduleCronTask(new CronTask(runnable, job.getCronExpression()));
            // Entries are keyed by job name, so removeJob and updateJob locate the trigger through
            // the name of the Job passed to them.
            taskMap.put(job.getJobName(), scheduledTask);
        } catch (Exception e) {
            throw new JobException(e);
        }
    }

    /**
     * 更新定时任务
     *
     * @param job 需要更新的定时任
     */
    public void updateJob(Job job) throws JobException {
        removeJob(job);
        startJob(job);
    }

    public void removeJob(Job job) {
        ScheduledTask scheduledTask = taskMap.get(job.getJobName());
        // 已暂停或未成功调度的任务不在 taskMap 中
        if (scheduledTask != null) {
            scheduledTask.cancel();
        }
        // Removing an absent key does nothing, so calling this for a job that is not scheduled is
        // harmless.
        taskMap.remove(job.getJobName());
    }
}
