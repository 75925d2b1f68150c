/*
 * Groups one reading each of memory, CPU, JVM memory, disk and network usage in mutable fields;
 * PerformanceMonitor.getPerformence builds it by calling each setter once.
 */
package com.zendetro.framework.utils.performence;

public class Performance {
	/**
	 * Every field stays null until its setter runs, so a Performance created directly can return
	 * null from any getter.
	 */
	private MemUsage memUsage;
	private CpuUsage cpuUsage;
	private JvmMemUsage jvmMemUsage;
	private DiskUsage diskUsage;
	private NetworkUsage networkUsage;

	public MemUsage getMemUsage() {
		return memUsage;
	}

	public void setMemUsage(MemUsage memUsage) {
		this.memUsage = memUsage;
	}

	public CpuUsage getCpuUsage() {
		return cpuUsage;
	}

	public void setCpuUsage(CpuUsage cpuUsage) {
		this.cpuUsage = cpuUsage;
	}

	public JvmMemUsage getJvmMemUsage() {
		return jvmMemUsage;
	}

	public void setJvmMemUsage(JvmMemUsage jvmMemUsage) {
		this.jvmMemUsage = jvmMemUsage;
	}

	public DiskUsage getDiskUsage() {
		return diskUsage;
	}

	public void setDiskUsage(DiskUsage diskUsage) {
		this.diskUsage = diskUsage;
	}

	public NetworkUsage getNetworkUsage() {
		return networkUsage;
	}

	public void setNetworkUsage(NetworkUsage networkUsage) {
		this.networkUsage = networkUsage;
	}
}
