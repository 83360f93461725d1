/*
 * Stand-in for the host program, which is not part of this project: its main class. It loads an
 * MCU description and opens a main window that lists the chip's IPs.
 */
package com.st.microxplorer.maingui;

import com.st.microxplorer.mcu.DMAService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The host's main class
 */
public class STM32CubeMX implements IMainFrame {
	private static final String TITLE = "Host stand-in";
	private static final STM32CubeMX mainFrame = new STM32CubeMX();
	private final MainPanel mainPanel = new MainPanel();

	public static IMainFrame getIMainFrame() {
		return mainFrame;
	}

	@Override
	public MainPanel getMainPanel() {
		return mainPanel;
	}

	/**
	 * Open the main window on the chip of an MCU description
	 * @param args MCU description name: streams (the default) or channels
	 */
	public static void main(String[] args) {
		String description = (args.length > 0) ? args[0] : "streams";
		try {
			final DMAService dma = DMAService.load(description);
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					mainFrame.show(dma);
				}
			});
		} catch (IOException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	private void show(DMAService dma) {
		final JFrame frame = new JFrame(TITLE);
		mainPanel.showChip(dma);
		// the title shows when the project is modified
		mainPanel.addPropertyChangeListener("modified", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				frame.setTitle(mainPanel.isModified() ? TITLE + " *" : TITLE);
			}
		});
		frame.add(mainPanel);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
