/*
 * Stand-in for the host program, which is not part of this project: an IP instance of the chip.
 */
package com.st.microxplorer.mcu;

/**
 * An IP instance of the chip
 */
public class IP {
	private String instanceName;
	private DMAService dma;

	IP(String instanceName, DMAService dma) {
		this.instanceName = instanceName;
		this.dma = dma;
	}

	public String getInstanceName() {
		return instanceName;
	}

	/**
	 * @return the chip's DMA IP
	 */
	public DMAService getDMAService() {
		return dma;
	}

	/**
	 * @return true when this IP has DMA requests
	 */
	public boolean isDMASupported() {
		return !dma.getList(instanceName).isEmpty();
	}
}
