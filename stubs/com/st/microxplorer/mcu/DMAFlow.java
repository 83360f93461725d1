/*
 * Stand-in for the host program, which is not part of this project: a DMA stream or channel.
 */
package com.st.microxplorer.mcu;

/**
 * A flow (stream or channel) of a DMA controller, and the user request mapped on it
 */
public class DMAFlow {
	private String name;
	private String controllerName;
	private UserDMARequest mappedRequest;

	DMAFlow(String name, String controllerName) {
		this.name = name;
		this.controllerName = controllerName;
	}

	String getName() {
		return name;
	}

	public String getControllerName() {
		return controllerName;
	}

	/**
	 * @return the request mapped on this flow, null when the flow is free
	 */
	public UserDMARequest getMappedRequest() {
		return mappedRequest;
	}

	void setMappedRequest(UserDMARequest request) {
		mappedRequest = request;
	}
}
