/*
 * The outcome of one job run, SUCCESS carrying 0 and FAILED 1, which AbstractJobBean.doJob stores
 * on JobDetail.
 */
package com.zendetro.framework.core.task.model;

/**
 * 任务执行结果 枚举
 *
 */
public enum JobResult {
    /**
     * 成功
     */
    SUCCESS(0),
    /**
     * 失败
     */
    FAILED(1);

    private Integer result;

    JobResult(Integer result) {
        this.result = result;
    }
}
