/*
 * Stand-in for the host program, which is not part of this project: the combo box of a table cell,
 * whose items may be offered or not.
 */
package com.st.microxplorer.util;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Combo box of a table cell. An item not offered stays in the list, greyed, and can't be picked; an
 * item may carry a tooltip, drawn in red when it tells of an error.
 */
public class SelectComboBox extends JComboBox<String> {
	private static final long serialVersionUID = 1L;
	private int row;
	private int col;
	private Set<String> hiddenItems = new HashSet<String>();
	private Map<String, String> diagnostics = new HashMap<String, String>();
	private Set<String> errorItems = new HashSet<String>();

	public SelectComboBox(int row, int col, String[] items) {
		super(items);
		this.row = row;
		this.col = col;
		setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				setToolTipText(diagnostics.get(value));
				if (errorItems.contains(value)) {
					setForeground(Color.RED);
				} else {
					setEnabled(!hiddenItems.contains(value));
				}
				return this;
			}
		});
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	/**
	 * Offer the item at index or not
	 */
	public void setVisible(int index, boolean visible) {
		setVisible(getItemAt(index), visible);
	}

	/**
	 * Offer the item or not
	 */
	public void setVisible(String item, boolean visible) {
		if (visible) {
			hiddenItems.remove(item);
		} else {
			hiddenItems.add(item);
		}
	}

	/**
	 * @param index Item index
	 * @param text Tooltip of the item, null for none
	 * @param error true to draw the item in red
	 */
	public void setDiagnostic(int index, String text, boolean error) {
		String item = getItemAt(index);
		diagnostics.put(item, text);
		if (error) {
			errorItems.add(item);
		} else {
			errorItems.remove(item);
		}
	}

	@Override
	public void addItem(String item) {
		hiddenItems.remove(item);
		super.addItem(item);
	}

	/**
	 * An item not offered is not selected
	 */
	@Override
	public void setSelectedItem(Object item) {
		if (!hiddenItems.contains(item)) {
			super.setSelectedItem(item);
		}
	}
}
