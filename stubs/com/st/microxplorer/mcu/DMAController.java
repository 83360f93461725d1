/*
 * Stand-in for the host program, which is not part of this project: a DMA controller of the chip.
 */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

/**
 * A DMA controller and its flows (streams or channels)
 */
public class DMAController {
	private String name;
	private List<DMAFlow> flows = new ArrayList<DMAFlow>();

	DMAController(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	List<DMAFlow> getFlows() {
		return flows;
	}
}
