/*
 * Stand-in for the host program, which is not part of this project: the chip's DMA IP and the
 * user's DMA requests, loaded from an MCU description (streams.properties or channels.properties
 * beside this file).
 */
package com.st.microxplorer.mcu;

import com.st.microxplorer.maingui.STM32CubeMX;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The DMA IP: controllers, flows, reference parameters and the requests the user added.
 * Panel ids name where a request may go: a controller name for its flows, "MemToMem" for the flows
 * of the memory-to-memory controller, and a peripheral's instance name for any flow.
 */
public class DMAService extends IP {
	/** Panel id of the memory-to-memory transfers */
	private static final String MEM_TO_MEM = "MemToMem";

	private Properties description;
	private List<DMAController> controllers = new ArrayList<DMAController>();
	private List<RefParameter> refParameters = new ArrayList<RefParameter>();
	private List<IP> peripherals = new ArrayList<IP>();
	private List<UserDMARequest> userRequests = new ArrayList<UserDMARequest>();
	private NVICService nvic = new NVICService(this);

	private DMAService(Properties description) {
		super("DMA", null);
		this.description = description;
		for (String name : getList("parameters")) {
			RefParameter parameter = new RefParameter(name, description.getProperty(name + ".default"));
			for (String possibleValue : getList(name)) {
				String[] valueComment = possibleValue.split(":");
				parameter.getPossibleValues().add(new RefParameter.ParamValue(valueComment[0], valueComment[1],
						description.getProperty(valueComment[0] + ".error")));
			}
			refParameters.add(parameter);
		}
		// A flow is named after its controller, as DMA2_Stream0
		for (RefParameter.ParamValue flow : getLastRefParameter("Instance").getPossibleValues()) {
			String controllerName = flow.getValue().substring(0, flow.getValue().indexOf('_'));
			if (getController(controllerName) == null) {
				controllers.add(new DMAController(controllerName));
			}
			getController(controllerName).getFlows().add(new DMAFlow(flow.getValue(), controllerName));
		}
		for (String name : getList("peripherals")) {
			peripherals.add(new IP(name, this));
		}
	}

	/**
	 * Load an MCU description
	 * @param name Description name: streams or channels
	 * @return The chip's DMA IP
	 * @throws IOException When there is no such description
	 */
	public static DMAService load(String name) throws IOException {
		InputStream in = DMAService.class.getResourceAsStream(name + ".properties");
		if (in == null) {
			throw new FileNotFoundException("No MCU description named " + name);
		}
		Properties description = new Properties();
		try {
			description.load(in);
		} finally {
			in.close();
		}
		return new DMAService(description);
	}

	/**
	 * Set the host's project modified flag
	 */
	static void setModified() {
		STM32CubeMX.getIMainFrame().getMainPanel().setModified();
	}

	/**
	 * @return the comma separated list the description holds under key, empty when there is none
	 */
	List<String> getList(String key) {
		String list = description.getProperty(key, "");
		return list.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(list.split(","));
	}

	@Override
	public DMAService getDMAService() {
		return this;
	}

	/**
	 * @return the chip's peripherals, in description order
	 */
	public List<IP> getPeripherals() {
		return peripherals;
	}

	public List<DMAController> getControllers() {
		return controllers;
	}

	private DMAController getController(String name) {
		for (DMAController controller : controllers) {
			if (controller.getName().equals(name)) {
				return controller;
			}
		}
		return null;
	}

	DMAFlow getFlow(String name) {
		for (DMAController controller : controllers) {
			for (DMAFlow flow : controller.getFlows()) {
				if (flow.getName().equals(name)) {
					return flow;
				}
			}
		}
		return null;
	}

	/**
	 * @return true when the panel may map a request on the flow
	 */
	boolean isAllowed(DMAFlow flow, String panelId) {
		String controller = panelId.equals(MEM_TO_MEM) ? getMemToMemControllerName() : panelId;
		return getController(controller) == null || flow.getControllerName().equals(controller);
	}

	/**
	 * @return "Stream" or "Channel"
	 */
	public String getFlowType() {
		return description.getProperty("flowType");
	}

	public boolean hasFifo() {
		return getLastRefParameter("FIFOMode") != null;
	}

	public boolean areControllersIndependent() {
		return Boolean.parseBoolean(description.getProperty("controllersIndependent"));
	}

	public String getMemToMemControllerName() {
		return description.getProperty("memToMemController");
	}

	public List<RefParameter> getAllRefParameters() {
		return refParameters;
	}

	/**
	 * @return the last reference parameter of that name, null when there is none
	 */
	public RefParameter getLastRefParameter(String name) {
		RefParameter last = null;
		for (RefParameter parameter : refParameters) {
			if (parameter.getName().equals(name)) {
				last = parameter;
			}
		}
		return last;
	}

	private UserDMARequest getUserRequest(String requestNameId) {
		for (UserDMARequest request : userRequests) {
			if (request.getRequestNameId().equals(requestNameId)) {
				return request;
			}
		}
		return null;
	}

	private boolean isAdded(String requestName) {
		for (UserDMARequest request : userRequests) {
			if (request.getRequestName().equals(requestName)) {
				return true;
			}
		}
		return false;
	}

	public String getParameterDefaultValue(String param, String requestNameId) {
		return getUserRequest(requestNameId).getDefaultValue(param);
	}

	/**
	 * @return the value set for the request, null when none is
	 */
	public String getParameterValue(RefParameter parameter, String requestNameId) {
		return getUserRequest(requestNameId).getValue(parameter.getName());
	}

	public void setParameterValue(String param, String value, String requestNameId) {
		getUserRequest(requestNameId).setRequestParameterValue(param, value);
	}

	/**
	 * @return the value set for the request, null when none is
	 */
	public String getDMARequestParameterValue(UserDMARequest request, String param) {
		return request.getValue(param);
	}

	/**
	 * Add a user request on the first free flow the panel allows
	 * @param requestName Request name
	 * @param panelId Panel id
	 * @return the new request, null when no flow is free
	 */
	public UserDMARequest addRequest(String requestName, String panelId) {
		String requestNameId = requestName;
		for (int i = 2; getUserRequest(requestNameId) != null; i++) {
			requestNameId = requestName + i;
		}
		UserDMARequest request = new UserDMARequest(this, requestName, requestNameId);
		for (DMAFlow flow : getFlows(requestName)) {
			if (request.setDMAFlow(flow.getName(), panelId)) {
				userRequests.add(request);
				return request;
			}
		}
		return null;
	}

	public void deleteRequest(UserDMARequest request) {
		getFlow(request.getFlowName()).setMappedRequest(null);
		userRequests.remove(request);
		setModified();
	}

	public List<UserDMARequest> getUserRequests() {
		return userRequests;
	}

	/**
	 * @param scope The DMA IP's name for all requests, a controller name for the requests on its
	 * flows but memory-to-memory ones, "MemToMem" for the memory-to-memory ones, or a peripheral's
	 * instance name for its requests
	 */
	private List<UserDMARequest> getUserRequests(String scope) {
		List<UserDMARequest> requests = new ArrayList<UserDMARequest>();
		for (UserDMARequest request : userRequests) {
			boolean memToMem = request.isMemoryToMemoryTransfer();
			if (scope.equals(getInstanceName()) || (scope.equals(MEM_TO_MEM) && memToMem)
					|| (!memToMem && getFlow(request.getFlowName()).getControllerName().equals(scope))
					|| getList(scope).contains(request.getRequestName())) {
				requests.add(request);
			}
		}
		return requests;
	}

	public List<UserDMARequest> getUserControllerRequests(String controller) {
		return getUserRequests(controller);
	}

	public List<UserDMARequest> getUserPeripheralRequests(String ip) {
		return getUserRequests(ip);
	}

	public List<UserDMARequest> getUserMemoryToMemoryRequests() {
		return getUserRequests(MEM_TO_MEM);
	}

	/**
	 * @return request name -> available, for the peripherals' requests not added yet that have a
	 * flow on the controller
	 */
	public Map<String, Boolean> getAllControllerDMARequests(String controller) {
		Map<String, Boolean> requests = new HashMap<String, Boolean>();
		for (String peripheral : getList("peripherals")) {
			for (String requestName : getList(peripheral)) {
				for (DMAFlow flow : getFlows(requestName)) {
					if (flow.getControllerName().equals(controller) && !isAdded(requestName)) {
						requests.put(requestName, isAvailable(requestName, controller, false));
					}
				}
			}
		}
		return requests;
	}

	/**
	 * @return request name -> available, for the peripheral's requests not added yet
	 */
	public Map<String, Boolean> getAllPeripheralDMARequests(String ip) {
		Map<String, Boolean> requests = new HashMap<String, Boolean>();
		for (String requestName : getList(ip)) {
			if (!isAdded(requestName)) {
				requests.put(requestName, isAvailable(requestName, ip, false));
			}
		}
		return requests;
	}

	/**
	 * @param again true when the request may be added though the user already has it
	 * @return true when the request can be added on the panel: a flow of it that the panel allows
	 * is free
	 */
	public boolean isAvailable(String requestName, String panelId, boolean again) {
		if (!again && isAdded(requestName)) {
			return false;
		}
		for (DMAFlow flow : getFlows(requestName)) {
			if (flow.getMappedRequest() == null && isAllowed(flow, panelId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the flows the request may be mapped on
	 */
	public List<DMAFlow> getFlows(String requestName) {
		List<DMAFlow> flows = new ArrayList<DMAFlow>();
		for (String flowName : getList(requestName + ".Instance")) {
			flows.add(getFlow(flowName));
		}
		return flows;
	}

	/**
	 * @return true when the two requests share a flow
	 */
	public boolean incompatibleRequests(String requestName, String otherRequestName) {
		return !Collections.disjoint(getFlows(requestName), getFlows(otherRequestName));
	}

	/**
	 * @param scope Name of the panel's IP; the snapshot holds all user requests whatever it is
	 * @return a snapshot of the user requests: flows, values and wrong values
	 */
	public Object storeConfiguration(String scope) {
		List<UserDMARequest> configuration = new ArrayList<UserDMARequest>();
		for (UserDMARequest request : userRequests) {
			configuration.add(new UserDMARequest(request));
		}
		return configuration;
	}

	/**
	 * Put back the user requests of a snapshot
	 * @param configuration Snapshot given by storeConfiguration
	 */
	@SuppressWarnings("unchecked")
	public void restoreConfiguration(Object configuration) {
		for (UserDMARequest request : userRequests) {
			getFlow(request.getFlowName()).setMappedRequest(null);
		}
		userRequests.clear();
		for (UserDMARequest request : (List<UserDMARequest>) configuration) {
			UserDMARequest copy = new UserDMARequest(request);
			getFlow(copy.getFlowName()).setMappedRequest(copy);
			userRequests.add(copy);
		}
		setModified();
	}

	/**
	 * @param scope As for the requests lists: this IP's name, a controller, "MemToMem" or a
	 * peripheral
	 * @return true when a request in that scope holds a wrong value
	 */
	public boolean configurationError(String scope) {
		for (UserDMARequest request : getUserRequests(scope)) {
			if (!request.getWrongValues().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public NVICService getNVICService() {
		return nvic;
	}
}
