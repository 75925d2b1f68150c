/*
 * Immutable disk figures fixed at construction; the constructor takes total, used, free in that
 * order, unlike MemUsage.
 */
package com.zendetro.framework.utils.performence;

/**
 * Figures in bytes, as filled by PerformanceMonitor.
 */
public class DiskUsage {

	private long total;
	private long used;
	private long free;

	public DiskUsage(long total, long used, long free) {
		this.total = total;
		this.used = used;
		this.free = free;
	}

	public long getTotal() {
		return total;
	}

	public long getUsed() {
		return used;
	}

	public long getFree() {
		return free;
	}
}
