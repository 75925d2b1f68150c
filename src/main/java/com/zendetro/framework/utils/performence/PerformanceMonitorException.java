/*
 * Unchecked exception that PerformanceMonitor uses to rethrow Sigar failures with the original
 * message and cause, so callers need not declare a checked exception.
 */
package com.zendetro.framework.utils.performence;

public class PerformanceMonitorException extends RuntimeException {

	public PerformanceMonitorException() {
		super();
	}

	public PerformanceMonitorException(String message) {
		super(message);
	}

	public PerformanceMonitorException(String message, Throwable cause) {
		super(message, cause);
	}

	public PerformanceMonitorException(Throwable cause) {
		super(cause);
	}

	public PerformanceMonitorException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
