/*
 * Stand-in for the host program, which is not part of this project: its main window.
 */
package com.st.microxplorer.maingui;

/**
 * The host's main window
 */
public interface IMainFrame {
	public MainPanel getMainPanel();
}
