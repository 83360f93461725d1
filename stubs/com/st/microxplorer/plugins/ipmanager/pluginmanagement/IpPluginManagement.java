/*
 * Stand-in for the host program, which is not part of this project: the plug-in views it knows.
 */
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.st.microxplorer.mcu.IP;

import java.awt.Window;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plug-in views, each registered for the IPs whose instance name matches a regular expression
 */
public class IpPluginManagement {
	private static Map<String, Class<? extends IPUIPlugin>> views = new LinkedHashMap<String, Class<? extends IPUIPlugin>>();

	public static void registerViewForDebug(Class<? extends IPUIPlugin> view, String regex) {
		views.put(regex, view);
	}

	/**
	 * Create the view registered for an IP
	 * @param ip IP
	 * @param parent Window the view will be shown in
	 * @return the new view, null when none is registered for the IP
	 */
	public static IPUIPlugin createView(IP ip, Window parent) {
		for (Map.Entry<String, Class<? extends IPUIPlugin>> view : views.entrySet()) {
			if (ip.getInstanceName().matches(view.getKey())) {
				IPUIPlugin plugin;
				try {
					plugin = view.getValue().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				plugin.ip = ip;
				plugin.parent = parent;
				return plugin;
			}
		}
		return null;
	}
}
