/*
 * Immutable JVM memory figures fixed at construction, taken in the order max, total, free; the
 * class only stores them.
 */
package com.zendetro.framework.utils.performence;

/**
 * Figures in bytes, as filled by PerformanceMonitor.
 */
public class JvmMemUsage {

	private long max;
	private long total;
	private long free;

	public JvmMemUsage(long max, long total, long free) {
		this.max = max;
		this.total = total;
		this.free = free;
	}

	public long getMax() {
		return max;
	}

	public long getTotal() {
		return total;
	}

	public long getFree() {
		return free;
	}
}
