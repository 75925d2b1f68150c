package com.zendetro.framework.core.task;

import com.zendetro.framework.core.task.service.AbstractJobBean;

/**
 * Job Runnable 包装类
 *
 * @desc 包装 JobBean, 通过{@code AbstractJobBean}的{@code doJob}方法执行
 * @see AbstractJobBean#doJob()
 */
public class JobRunnable implements Runnable {
    /**
     * 需要执行的 Job Bean
     */
    private AbstractJobBean jobBean;

    public JobRunnable(AbstractJobBean jobBean) {
        this.jobBean = jobBean;
    }

    @Override
    public void run() {
        // Each cron firing calls run, so the same jobBean instance executes once per firing.
        jobBean.doJob();
    }
}
