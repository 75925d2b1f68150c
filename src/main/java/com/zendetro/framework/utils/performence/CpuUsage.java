/*
 * Holds one CPU reading as two floats, used and idle; PerformanceMonitor fills both as percentages
 * averaged over all CPUs.
 */
package com.zendetro.framework.utils.performence;

public class CpuUsage {

	private float used;
	private float idle;

	public CpuUsage(float used, float idle) {
		this.used = used;
		this.idle = idle;
	}

	public float getUsed() {
		return used;
	}

	public void setUsed(float used) {
		this.used = used;
	}

	public float getIdle() {
		return idle;
	}

	public void setIdle(float idle) {
		this.idle = idle;
	}

}
