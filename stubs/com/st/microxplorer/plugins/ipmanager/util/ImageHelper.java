/*
 * Stand-in for the host program, which is not part of this project: its icons. The art is missing,
 * so they are blank placeholders.
 */
package com.st.microxplorer.plugins.ipmanager.util;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The program's icons
 */
public class ImageHelper {
	private static final Icon errorIcon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
	private static final Icon okIcon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

	/**
	 * @param size Size, "16x16"
	 */
	public static Icon getErrorIcon(String size) {
		return errorIcon;
	}

	/**
	 * @param size Size, "16x16"
	 */
	public static Icon getOkIcon(String size) {
		return okIcon;
	}
}
