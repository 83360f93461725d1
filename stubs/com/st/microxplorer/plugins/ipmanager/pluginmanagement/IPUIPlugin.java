/*
 * Stand-in for the host program, which is not part of this project: the base of an IP's plug-in
 * view.
 */
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.IP;

import java.awt.Component;
import java.awt.Window;

/**
 * Plug-in view of an IP. The host sets the IP and the window that shows the view before it asks
 * for the view.
 */
public abstract class IPUIPlugin {
	protected IP ip;
	Window parent;

	public IP getIP() {
		return ip;
	}

	/**
	 * @return the window the host shows the view in
	 */
	public Window getParent() {
		return parent;
	}

	/**
	 * Make the host refresh the IP states its main window shows
	 */
	public void updateAllDiagram() {
		STM32CubeMX.getIMainFrame().getMainPanel().updateAllDiagram();
	}

	/**
	 * @return the view, null when there is none for the IP
	 */
	public abstract Component getUI();

	/**
	 * @return the IP's state, shown in the host's main window
	 */
	public abstract String getConfigurationState();
}
