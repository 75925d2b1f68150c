/*
 * A Job's scheduling state: JobServiceImpl sets STOPPING on pause and WAITING on create or resume,
 * and each run moves it through RUNNING back to WAITING.
 */
package com.zendetro.framework.core.task.model;

/**
 * 任务运行状态枚举
 *
 */
public enum JobStatus {
    /**
     * 停止
     */
    STOPPING(0),
    /**
     * 等待执行
     */
    WAITING(1),

    /**
     * 正在执行
     */
    RUNNING(2);

    private Integer status;

    JobStatus(Integer status) {
        this.status = status;
    }
}
