/*
 * Stand-in for the host program, which is not part of this project: a plug-in that gives other
 * IPs' dialogs a component.
 */
package com.st.microxplorer.util;

import com.st.microxplorer.mcu.IP;

import java.awt.Component;

/**
 * Gives the dialogs of other IPs a component of its own
 */
public interface CommonComponentProvider {
	/**
	 * @return the component to show in the IP's dialog, null for none
	 */
	public Component getCommonComponent(IP ip);

	/**
	 * @return the component whose "TAB_STATUS_CHANGED" property events tell that the state changed
	 */
	public Component getCommonComponentPropertyChangeFirer(IP ip);

	public ActionDoneListener getActionDoneListener();

	public String getCommonComponentState(IP ip);

	public boolean isCommonComponentSupported(IP ip);
}
