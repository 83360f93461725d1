/*
 * Stand-in for the host program, which is not part of this project: its dialog helpers.
 */
package com.st.microxplorer.util;

import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Dialog helpers
 */
public class GuiUtils {
	/** The program's icon; its art is missing, so it is blank */
	private static final Icon microXplorerIcon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

	/**
	 * Show a modal option dialog
	 * @return the option chosen, as JOptionPane.showOptionDialog gives it
	 */
	public static int showOptionDialog(Component parent, String message, String title, int optionType, int messageType, Icon icon) {
		return JOptionPane.showOptionDialog(parent, message, title, optionType, messageType, icon, null, null);
	}

	public static Icon getMicroXplorerIcon() {
		return microXplorerIcon;
	}
}
