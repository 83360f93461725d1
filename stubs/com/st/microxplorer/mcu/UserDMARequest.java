/*
 * Stand-in for the host program, which is not part of this project: a DMA request the user added.
 */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A DMA request the user added: the flow it is mapped on (its "Instance" value), its parameter
 * values and the captions the panel found wrong
 */
public class UserDMARequest {
	private DMAService dma;
	private String requestName;
	private String requestNameId;
	private Map<String, String> values = new HashMap<String, String>();
	private Map<String, String> wrongValues = new HashMap<String, String>();

	UserDMARequest(DMAService dma, String requestName, String requestNameId) {
		this.dma = dma;
		this.requestName = requestName;
		this.requestNameId = requestNameId;
	}

	/**
	 * A copy, for a configuration snapshot
	 */
	UserDMARequest(UserDMARequest request) {
		this(request.dma, request.requestName, request.requestNameId);
		values.putAll(request.values);
		wrongValues.putAll(request.wrongValues);
	}

	public String getRequestName() {
		return requestName;
	}

	public String getRequestNameId() {
		return requestNameId;
	}

	public String getFlowName() {
		return values.get("Instance");
	}

	public boolean isMemoryToMemoryTransfer() {
		return "DMA_MEMORY_TO_MEMORY".equals(getRequestParameterValue("Direction"));
	}

	public boolean isFifoEnabled() {
		return dma.hasFifo() && "DMA_FIFOMODE_ENABLE".equals(getRequestParameterValue("FIFOMode"));
	}

	public RefParameter getRequestParameter(String param) {
		return dma.getLastRefParameter(param);
	}

	/**
	 * @return the values this request allows: those the description gives for it, else all the
	 * reference values
	 */
	public List<String> getParameterPossibleValues(String param) {
		List<String> possibleValues = dma.getList(requestName + "." + param);
		if (possibleValues.isEmpty()) {
			possibleValues = new ArrayList<String>();
			for (RefParameter.ParamValue paramValue : getRequestParameter(param).getPossibleValues()) {
				possibleValues.add(paramValue.getValue());
			}
		}
		return possibleValues;
	}

	/**
	 * @return the value set, null when none is
	 */
	String getValue(String param) {
		return values.get(param);
	}

	/**
	 * @return the reference default when this request allows it, else its first possible value
	 */
	String getDefaultValue(String param) {
		List<String> possibleValues = getParameterPossibleValues(param);
		String defaultValue = getRequestParameter(param).getDefaultValue();
		return possibleValues.contains(defaultValue) ? defaultValue : possibleValues.get(0);
	}

	/**
	 * @return the value set, else the default for this request
	 */
	public String getRequestParameterValue(String param) {
		String value = values.get(param);
		return (value != null) ? value : getDefaultValue(param);
	}

	/**
	 * @param value New value, null to clear it
	 */
	public void setRequestParameterValue(String param, String value) {
		String previous = (value != null) ? values.put(param, value) : values.remove(param);
		if (!Objects.equals(previous, value)) {
			DMAService.setModified();
		}
	}

	/**
	 * Move the request to a flow
	 * @param flowName Flow name
	 * @param panelId Panel id
	 * @return true when the request moved: the flow is another one, free, of this request and
	 * allowed by the panel
	 */
	public boolean setDMAFlow(String flowName, String panelId) {
		if (!Boolean.TRUE.equals(getDMAFlows(panelId).get(flowName)) || flowName.equals(getFlowName())) {
			return false;
		}
		if (getFlowName() != null) {
			dma.getFlow(getFlowName()).setMappedRequest(null);
		}
		dma.getFlow(flowName).setMappedRequest(this);
		setRequestParameterValue("Instance", flowName);
		return true;
	}

	/**
	 * @return flow name -> free, for the flows of this request that the panel allows; its own flow
	 * counts as free
	 */
	public Map<String, Boolean> getDMAFlows(String panelId) {
		Map<String, Boolean> flows = new HashMap<String, Boolean>();
		for (DMAFlow flow : dma.getFlows(requestName)) {
			if (dma.isAllowed(flow, panelId)) {
				flows.put(flow.getName(), flow.getMappedRequest() == null || flow.getMappedRequest() == this);
			}
		}
		return flows;
	}

	/**
	 * Evaluate a condition over this request's values: terms Param=VALUE joined by '&amp;', those
	 * joined by '|'
	 * @param condition Condition, null or empty for none
	 * @return true when the condition holds
	 */
	public boolean checkErrorCondition(String condition) {
		if (condition == null || condition.isEmpty()) {
			return false;
		}
		for (String alternative : condition.split("\\|")) {
			boolean holds = true;
			for (String term : alternative.split("&")) {
				String[] paramValue = term.split("=");
				holds &= paramValue[1].equals(getRequestParameterValue(paramValue[0]));
			}
			if (holds) {
				return true;
			}
		}
		return false;
	}

	public String getWrongValue(String param) {
		return wrongValues.get(param);
	}

	/**
	 * @param caption Caption of the wrong value
	 */
	public void setWrongValue(String param, String caption) {
		wrongValues.put(param, caption);
	}

	public void removeWrongValue(String param) {
		wrongValues.remove(param);
	}

	/**
	 * @return parameter -> caption of its wrong value
	 */
	public Map<String, String> getWrongValues() {
		return wrongValues;
	}
}
