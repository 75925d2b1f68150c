/*
 * Mutable holder of eight counters: bytes, packets, errors and dropped, for both receive (rx) and
 * transmit (tx); each starts at 0, so an unset counter reads as zero.
 */
package com.zendetro.framework.utils.performence;

/**
 * Network counters summed over the interfaces that are up, as filled by PerformanceMonitor.
 */
public class NetworkUsage {

	private long rxBytes;
	private long rxPackets;
	private long rxErrors;
	private long rxDropped;
	private long txBytes;
	private long txPackets;
	private long txErrors;
	private long txDropped;

	public long getRxBytes() {
		return rxBytes;
	}

	/**
	 * Setters replace the stored value rather than add to it, so a filler summing several
	 * interfaces must total them before setting.
	 */
	public void setRxBytes(long rxBytes) {
		this.rxBytes = rxBytes;
	}

	public long getRxPackets() {
		return rxPackets;
	}

	public void setRxPackets(long rxPackets) {
		this.rxPackets = rxPackets;
	}

	public long getRxErrors() {
		return rxErrors;
	}

	public void setRxErrors(long rxErrors) {
		this.rxErrors = rxErrors;
	}

	public long getRxDropped() {
		return rxDropped;
	}

	public void setRxDropped(long rxDropped) {
		this.rxDropped = rxDropped;
	}

	public long getTxBytes() {
		return txBytes;
	}

	public void setTxBytes(long txBytes) {
		this.txBytes = txBytes;
	}

	public long getTxPackets() {
		return txPackets;
	}

	public void setTxPackets(long txPackets) {
		this.txPackets = txPackets;
	}

	public long getTxErrors() {
		return txErrors;
	}

	public void setTxErrors(long txErrors) {
		this.txErrors = txErrors;
	}

	public long getTxDropped() {
		return txDropped;
	}

	public void setTxDropped(long txDropped) {
		this.txDropped = txDropped;
	}
}
