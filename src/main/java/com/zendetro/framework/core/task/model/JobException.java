/*
 * Checked exception wrapping a cause; its message is the cause's toString.
 */
package com.zendetro.framework.core.task.model;

/**
 * 定时任务异常
 *
 */
public class JobException extends Exception {

    public JobException(Throwable cause) {
        super(cause);
    }
}
