/*
 * Stand-in for the host program, which is not part of this project: the actions of an IP dialog's
 * buttons, passed on to the common components shown in it.
 */
package com.st.microxplorer.util;

import com.st.microxplorer.mcu.IP;

/**
 * Told when the user acts on the dialog of an IP
 */
public interface ActionDoneListener {
	public static final String CANCEL = "CANCEL";
	public static final String APPLY = "APPLY";
	/** The dialog opens again */
	public static final String UPDATE = "UPDATE";

	/**
	 * @param action CANCEL, APPLY or UPDATE
	 * @param ip IP of the dialog
	 */
	public void done(Object action, IP ip);
}
