/*
 * Immutable memory figures fixed at construction; the constructor takes used, free, total in that
 * order, unlike DiskUsage's total, used, free.
 */
package com.zendetro.framework.utils.performence;

/**
 * Figures in bytes, as filled by PerformanceMonitor.
 */
public class MemUsage {

	private long used;
	private long free;
	private long total;

	public MemUsage(long used, long free, long total) {
		this.used = used;
		this.free = free;
		this.total = total;
	}

	public long getUsed() {
		return used;
	}

	public long getFree() {
		return free;
	}

	public long getTotal() {
		return total;
	}
}
