/*
 * Stand-in for the host program, which is not part of this project: the interrupt controller's
 * DMA interrupt lines.
 */
package com.st.microxplorer.mcu;

import java.util.Set;
import java.util.TreeSet;

/**
 * Keeps one enabled interrupt line for each DMA flow in use
 */
public class NVICService {
	private DMAService dma;
	private Set<String> enabledInterrupts = new TreeSet<String>();

	NVICService(DMAService dma) {
		this.dma = dma;
	}

	/**
	 * Recompute the enabled DMA interrupt lines from the flows the user requests are mapped on
	 */
	public void updateDmaInterrupts() {
		enabledInterrupts.clear();
		for (UserDMARequest request : dma.getUserRequests()) {
			enabledInterrupts.add(request.getFlowName() + "_IRQn");
		}
	}
}
