/*
 * Reads live CPU, memory, disk, JVM and network figures from the machine running the test, so it
 * asserts only ranges and relations, never exact values. CPU percentages stay within 0 to 100, and
 * system memory used plus free equals the total. Disk and JVM sizes are positive, network counters
 * are non-negative, and getCpuInfo returns one entry per available processor.
 */
package com.zendetro.framework.utils.performence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PerformanceMonitorTest {

	@Test
	public void readsThisMachine() {
		Performance p = PerformanceMonitor.getPerformence();
		CpuUsage cpu = p.getCpuUsage();
		assertTrue(cpu.getUsed() >= 0 && cpu.getUsed() <= 100);
		assertTrue(cpu.getIdle() >= 0 && cpu.getIdle() <= 100);
		MemUsage mem = p.getMemUsage();
		assertEquals(mem.getTotal(), mem.getUsed() + mem.getFree());
		DiskUsage disk = p.getDiskUsage();
		assertTrue(disk.getTotal() > 0 && disk.getUsed() > 0 && disk.getFree() > 0);
		JvmMemUsage jvm = p.getJvmMemUsage();
		assertTrue(jvm.getMax() > 0 && jvm.getTotal() > 0 && jvm.getFree() > 0);
		NetworkUsage net = p.getNetworkUsage();
		assertTrue(net.getRxBytes() >= 0 && net.getRxPackets() >= 0 && net.getRxErrors() >= 0 && net.getRxDropped() >= 0);
		assertTrue(net.getTxBytes() >= 0 && net.getTxPackets() >= 0 && net.getTxErrors() >= 0 && net.getTxDropped() >= 0);
		assertEquals(Runtime.getRuntime().availableProcessors(), PerformanceMonitor.getCpuInfo().length);
	}
}
