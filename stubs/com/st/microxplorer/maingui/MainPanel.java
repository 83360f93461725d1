/*
 * Stand-in for the host program, which is not part of this project: its main window's panel. It
 * lists the chip's IPs with their states, opens their dialogs and holds the project's modified
 * flag.
 */
package com.st.microxplorer.maingui;

import com.st.microxplorer.mcu.DMAService;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;
import com.st.microxplorer.util.ActionDoneListener;
import com.st.microxplorer.util.CommonComponent;
import com.st.microxplorer.util.CommonComponentProvider;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The main window's panel: the chip's IPs and their states, and an Open button
 */
public class MainPanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;
	private boolean modified = false;
	private List<IP> ips = new ArrayList<IP>();
	/** View of the DMA IP, for its state. Creating it registers the plug-in's providers. */
	private IPUIPlugin dmaView;
	/** Peripheral dialogs, built once and kept, and the provider they were built with */
	private Map<IP, JDialog> dialogs = new HashMap<IP, JDialog>();
	private Map<IP, CommonComponentProvider> providers = new HashMap<IP, CommonComponentProvider>();
	private JTable jTableIps;

	MainPanel() {
		super(new BorderLayout());
		jTableIps = new JTable(new DefaultTableModel(new String[] {"IP", "State"}, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		add(new JScrollPane(jTableIps), BorderLayout.CENTER);
		JButton jButtonOpen = new JButton("Open");
		jButtonOpen.addActionListener(this);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(jButtonOpen);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified() {
		setModified(true);
	}

	public void resetModified() {
		setModified(false);
	}

	private void setModified(boolean modified) {
		boolean previous = this.modified;
		this.modified = modified;
		firePropertyChange("modified", previous, modified);
	}

	/**
	 * List the DMA IP and the chip's peripherals
	 */
	void showChip(DMAService dma) {
		dmaView = IpPluginManagement.createView(dma, null);
		ips.add(dma);
		ips.addAll(dma.getPeripherals());
		for (IP ip : ips) {
			((DefaultTableModel) jTableIps.getModel()).addRow(new String[] {ip.getInstanceName(), ""});
		}
		updateAllDiagram();
	}

	/**
	 * Refresh the IP states
	 */
	public void updateAllDiagram() {
		CommonComponentProvider provider = CommonComponent.getProvider("DMA");
		for (int row = 0; row < ips.size(); row++) {
			IP ip = ips.get(row);
			String state = "";
			if (ip == dmaView.getIP()) {
				state = dmaView.getConfigurationState();
			} else if (provider.isCommonComponentSupported(ip)) {
				state = provider.getCommonComponentState(ip);
			}
			jTableIps.setValueAt(state, row, 1);
		}
	}

	/**
	 * Open the dialog of the selected IP
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		int row = jTableIps.getSelectedRow();
		if (row < 0) {
			return;
		}
		IP ip = ips.get(row);
		Window frame = SwingUtilities.getWindowAncestor(this);
		JDialog dialog = dialogs.get(ip);
		if (dialog != null) {
			providers.get(ip).getActionDoneListener().done(ActionDoneListener.UPDATE, ip);
		} else {
			dialog = new JDialog(frame, ip.getInstanceName(), Dialog.ModalityType.APPLICATION_MODAL);
			IPUIPlugin view = IpPluginManagement.createView(ip, dialog);
			if (view != null) {
				dialog.add(view.getUI());
			} else {
				addPeripheralContent(dialog, ip);
			}
			dialog.pack();
			dialog.setLocationRelativeTo(frame);
		}
		dialog.setVisible(true);
		updateAllDiagram();
	}

	/**
	 * Fill and keep the dialog of a peripheral: its "DMA Settings" tab when the DMA provider
	 * supports it, and Apply, Ok and Cancel buttons
	 */
	private void addPeripheralContent(final JDialog dialog, final IP ip) {
		final CommonComponentProvider provider = CommonComponent.getProvider("DMA");
		dialogs.put(ip, dialog);
		providers.put(ip, provider);
		JTabbedPane tabs = new JTabbedPane();
		if (provider.isCommonComponentSupported(ip)) {
			tabs.addTab("DMA Settings", provider.getCommonComponent(ip));
			provider.getCommonComponentPropertyChangeFirer(ip).addPropertyChangeListener("TAB_STATUS_CHANGED", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					updateAllDiagram();
				}
			});
		}
		dialog.add(tabs, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (final String action : new String[] {"Apply", "Ok", "Cancel"}) {
			JButton button = new JButton(action);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					provider.getActionDoneListener().done(action.equals("Cancel") ? ActionDoneListener.CANCEL : ActionDoneListener.APPLY, ip);
					if (!action.equals("Apply")) {
						dialog.setVisible(false);
					}
					updateAllDiagram();
				}
			});
			buttonPanel.add(button);
		}
		dialog.add(buttonPanel, BorderLayout.SOUTH);
	}
}
