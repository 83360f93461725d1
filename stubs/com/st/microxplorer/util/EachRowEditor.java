/*
 * Stand-in for the host program, which is not part of this project: a table cell editor with a
 * combo box of its own for each cell.
 */
package com.st.microxplorer.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor holding one combo box per cell. Editing a cell shows its combo box; picking an item
 * ends the edit, and the item is the cell's value.
 */
public class EachRowEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
	private static final long serialVersionUID = 1L;
	private JTable table;
	/** Combo boxes of each row, by column */
	private List<SelectComboBox[]> rows = new ArrayList<SelectComboBox[]>();
	/** Combo box of the cell being edited */
	private SelectComboBox editor;

	/**
	 * @param name Editor name
	 * @param table Table whose cells this edits
	 */
	public EachRowEditor(String name, JTable table) {
		this.table = table;
	}

	public void setEditorAt(int row, int col, SelectComboBox combo) {
		while (rows.size() <= row) {
			rows.add(new SelectComboBox[table.getColumnCount()]);
		}
		rows.get(row)[col] = combo;
		combo.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
		combo.addActionListener(this);
	}

	public SelectComboBox getCombo(int row, int col) {
		return rows.get(row)[col];
	}

	/**
	 * Remove the combo boxes of a row; those of later rows move up one
	 */
	public void deleteRow(int row) {
		if (row < rows.size()) {
			rows.remove(row);
		}
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		editor = getCombo(row, column);
		return editor;
	}

	@Override
	public Object getCellEditorValue() {
		return editor.getSelectedItem();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == editor && table.isEditing()) {
			stopCellEditing();
		}
	}
}
