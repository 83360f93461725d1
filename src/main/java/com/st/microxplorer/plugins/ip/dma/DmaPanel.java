package com.st.microxplorer.plugins.ip.dma;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.DMAFlow;
import com.st.microxplorer.mcu.DMAService;
import com.st.microxplorer.mcu.NVICService;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.UserDMARequest;
import com.st.microxplorer.util.EachRowEditor;
import com.st.microxplorer.util.GuiUtils;
import com.st.microxplorer.util.SelectComboBox;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Panel to support DMA
 */
public class DmaPanel extends JPanel implements GuiConstants, ActionListener, ItemListener, ListSelectionListener, AncestorListener, ChangeListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Memory-to-memory DMA transfer name
	 */
	private static String mem2mem = "MEMTOMEM";
	/** Each row editor */
    private EachRowEditor rowEditor; 
    /** Priority values */
	private HashMap<String, Boolean> priorityMap;

	/** List of DMA requests */
	private ArrayList<UserDMARequest> dmaRequests = new ArrayList<UserDMARequest>();
	/**
	 * Snapshot returned by dma.storeConfiguration. It is taken on the first load after
	 * construction or after resetPreviousdmaRequests, and again by apply(); cancel() hands it back
	 * to dma.restoreConfiguration to undo edits made since then.
	 */
	private Object previousdmaRequests = null;
	/* Associated DMA service */
	private DMAService dma;
	/** Panel identifier */
	private String panelId;
	/** IP name */
	private String ipname;
	/** Priority values */
	private String[] priority;
	/** Stream and Directions values */
	private String[] select = {"Select"};
	/** Table parameters */
	private String[] tblparams = {"Request", "Instance", "Direction", "Priority"};
	/**  
	 * Indicates whether this instance is dedicated to memory-to-memory transfer 
	 */
	private boolean m2m = false;
	/** Indicates whether a refresh is in progress */
	private boolean refreshinprogress = false;
	
	private int m_iPanelMinWidth;
	private int m_iPanelMinHeight;
	
	/**
	 * Row i of the table model matches dmaRequests.get(i). At most one extra trailing row may
	 * follow, showing "Select", and it has no request behind it until the user picks a name in it.
	 */
	private JTable jTableDmaRequests;
	private JPanel jPanelParameters;
	private JScrollPane jScrollPanelTable;
	private JButton jButtonAdd;
	private JButton jButtonDelete;
	private JCheckBox jCheckBoxIncrementAddrMemory;
	private JCheckBox jCheckBoxIncrementAddrPeripheral;
	private JCheckBox jCheckBoxUseFifo;
	private JComboBox<String> jComboBoxBurstSizeMemory;
	private JComboBox<String> jComboBoxBurstSizePeripheral;
	private JComboBox<String> jComboBoxDataWidthMemory;
	private JComboBox<String> jComboBoxDataWidthPeripheral;
	private JComboBox<String> jComboBoxThreshold;
	private JComboBox<String> jComboBoxMode;
	private JLabel jLabelMode;
	private JLabel jLabelFifo;
	private JLabel jLabelIncrementAddress;
	private JLabel jLabelDataWidth;
	private JLabel jLabelPeripheral;
	private JLabel jLabelMemory;
	private JLabel jLabelBurstSize;
	private JLabel jLabelThreshold;
	private JSeparator jSeparatorVertical;
	private JSeparator jSeparatorHorizontal;
	
	/**
	 * Modified flag of the main frame's main panel, read once at construction. cancel() clears the
	 * flag only if it was false at that point, so changes made before the panel opened stay
	 * flagged.
	 */
	boolean initiallyModified;
	
	/**
	 * Parameter names walked, in this order, by handleMultipleRowSelection; the four FIFO names
	 * are present only when the controller has a FIFO.
	 */
	private List<String> dmaParameters;
	/**
	 * Finds the editor of a parameter by name, for setPossibleValues and
	 * handleMultipleRowSelection. The FIFO keys exist only on FIFO controllers, so lookups of them
	 * must stay behind a dma.hasFifo() check.
	 */
	private Map<String, JComponent> parameterComponentMap;
	
	/**
	 * Used when the FIFO is off, where the memory data width must match the peripheral one: for
	 * example a peripheral value of DMA_PDATAALIGN_HALFWORD maps to DMA_MDATAALIGN_HALFWORD.
	 */
	private Map<String, String> periphToMemDataWidthMap;

	/**
	 * Re-entry guards: updateBurstSize and updateFifoThresholdSize empty and refill combos, which
	 * fires actionPerformed on those same combos; while a flag is set, nested calls return at once
	 * and the handler skips its own update.
	 */
	private boolean updateburstsizeinprogress = false;
	private boolean updatefifothresholdsizeinprogress = false;
	
	private final int hGap = 10;
	private final int vGap = 10;

	/**
	 * New panel for specified DMA controller name
	 * @param id DMA controller name
	 */
	public DmaPanel(DMAService d,  String id) {
		// dma must be assigned before defineWindowsField, which asks dma.hasFifo() and
		// dma.getFlowType(); the components must exist before setFieldsValues fills them and
		// before the table column model is read below.
		dma = d;
		panelId = id;

		// An AWTException from addComponent, thrown when a container does not use GridBagLayout,
		// is only printed and construction carries on.
		try {
			defineWindowsField();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setFieldsValues();
		
		setName(id);
		// The m2m flag is set after the layout and the first combo fill, so those two steps do not
		// depend on it.
		if (id.equals(Dma.m2m)) {
			m2m = true;
		}
		
		// A memory-to-memory panel works on the controller name the service reports for such
		// transfers; any other panel uses its id, which can be a controller or a peripheral name.
		ipname = m2m ? dma.getMemToMemControllerName() : id;

        TableColumnModel model = jTableDmaRequests.getColumnModel();
        // A single EachRowEditor serves all four columns; addTableDmaRequest installs a separate
        // SelectComboBox for each row and column in it, so every cell can offer its own choices.
        rowEditor = new EachRowEditor(id + ":table", jTableDmaRequests);
        for (int i = 0; i < jTableDmaRequests.getColumnCount(); i++) {
            model.getColumn(i).setCellEditor(rowEditor);
        }
        
        // Loading is completed once the panel is placed in a tabbed pane; see ancestorAdded.
        addAncestorListener(this);
        
        // Captured here so that cancel() can tell whether the modified state predates this panel.
        initiallyModified = STM32CubeMX.getIMainFrame().getMainPanel().isModified();
        
       
		// Without a FIFO only the five common parameters are handled, which keeps
		// handleMultipleRowSelection away from the FIFO components that were never created.
		if (dma.hasFifo()) {
			dmaParameters = Arrays.asList("Mode","MemInc","PeriphInc","MemDataAlignment","PeriphDataAlignment","FIFOMode","FIFOThreshold","MemBurst","PeriphBurst");
		} else {
			dmaParameters = Arrays.asList("Mode","MemInc","PeriphInc","MemDataAlignment","PeriphDataAlignment");
		}
			
		parameterComponentMap = new HashMap<String, JComponent>();
		parameterComponentMap.put("Mode", jComboBoxMode);
		parameterComponentMap.put("MemInc",jCheckBoxIncrementAddrMemory);
		parameterComponentMap.put("PeriphInc",jCheckBoxIncrementAddrPeripheral);
		parameterComponentMap.put("MemDataAlignment", jComboBoxDataWidthMemory);
		parameterComponentMap.put("PeriphDataAlignment", jComboBoxDataWidthPeripheral);
		
		if (dma.hasFifo()) {
			parameterComponentMap.put("FIFOMode", jCheckBoxUseFifo);
			parameterComponentMap.put("FIFOThreshold", jComboBoxThreshold);
			parameterComponentMap.put("MemBurst", jComboBoxBurstSizeMemory);
			parameterComponentMap.put("PeriphBurst", jComboBoxBurstSizePeripheral);
		}
		
		// Only the three alignments listed here are mapped; any other peripheral value gives null
		// in updateMemDataWidthfromPeriphDataWidth.
		periphToMemDataWidthMap = new HashMap<String, String>();
		periphToMemDataWidthMap.put("DMA_PDATAALIGN_BYTE","DMA_MDATAALIGN_BYTE");
		periphToMemDataWidthMap.put("DMA_PDATAALIGN_HALFWORD","DMA_MDATAALIGN_HALFWORD");
		periphToMemDataWidthMap.put("DMA_PDATAALIGN_WORD","DMA_MDATAALIGN_WORD");	

		// First load: clears the table, reads the requests from the service and refreshes the
		// settings.
		update();
        

	}
	
	/**
	 * The trailing "Select" row does not count, because it has no entry in dmaRequests.
	 */
	public boolean isConfigured() {
		return !dmaRequests.isEmpty();
	}
	
	/**
	 * With the snapshot cleared, the next updateDMAs stores a new one from the current service
	 * state.
	 */
	public void resetPreviousdmaRequests() {
		previousdmaRequests = null;
	}
	
	/**
	 * Update panel with specified IP
	 * @param id IP instance ID
	 */
	private void updateDMAs(String id) {
		// An id starting with "dma" in any letter case is taken as a controller panel; any other
		// id is a peripheral. The requests come from one of three service calls, and an exception
		// from them is swallowed, keeping whatever was added before it. The list is appended to,
		// so callers must clear dmaRequests first, as update() does.
		String ip = id.toLowerCase().startsWith("dma") ? null : id;

		try {
			if (ip != null) {
				dmaRequests.addAll(dma.getUserPeripheralRequests(ip));
			} else {				
				if (m2m) {
					dmaRequests.addAll(dma.getUserMemoryToMemoryRequests());
				} else {
					dmaRequests.addAll(dma.getUserControllerRequests(id));
				}
			}	
		} catch (Exception e) {
		}

		// Rows are added in list order, which keeps the table row index and the dmaRequests index
		// aligned.
		for (UserDMARequest req : dmaRequests) {
			addTableDmaRequest(req);
		}
		
		// Only the first load after construction or a reset records the snapshot; later reloads
		// keep it, so cancel() reverts to the state before editing started.
		if (previousdmaRequests == null)
			previousdmaRequests = dma.storeConfiguration(ipname);

	}
	
	/**
	 * Get value for given parameter and given combo box choice
	 * @param param Parameter name
	 * @param comment Selected combo box choice (possible value comment)
	 * @return String Value
	 */
	private String getValue(String param, String comment, UserDMARequest request) {
		// Reverse of getComment: searches the controller's last reference parameter, not the
		// request, for the possible value whose comment equals the shown caption and returns its
		// value, or null when no caption matches.
		RefParameter ref = dma.getLastRefParameter(param);
		for (RefParameter.ParamValue val : ref.getPossibleValues()) {
			if (val.getComment().equals(comment)) {
				return val.getValue();
			}
		}

		return null;
	}
	
	
	/**
	 * Get check box value (enable/disable)
	 * @param param Parameter name
	 * @param checked true/false
	 * @param request 
	 * @return String Value
	 */
	private String getValue(String param, boolean checked, UserDMARequest request) {
		// Looks through the request's own parameter and returns the first possible value whose
		// text contains "ENABLE" or "DISABLE" depending on the state, so list order decides when
		// several values contain the token; null when none matches.
		RefParameter ref = request.getRequestParameter(param);
		String check = checked ? "ENABLE" : "DISABLE";
		for (RefParameter.ParamValue val : ref.getPossibleValues()) {
			
			if (val.getValue().contains(check)) {
			
				return val.getValue();
			}
		}

		return null;
	}
	
	/**
	 * Get combo box choice caption for given parameter and given value
	 * @param param Parameter name
	 * @param value Parameter value
	 * @return String Caption
	 */
	private String getComment(String param, String value, String id) {
		// Maps a stored value to its caption using the controller's last reference parameter; a
		// value with no matching possible value gives null.
		RefParameter ref = dma.getLastRefParameter(param);
		// A missing value falls back to the service default for this request id and recurses once
		// with it; if there is no default either, the result is null and callers such as setItem
		// choose a fixed index instead.
		if (value == null) {
			String  defaultValue = dma.getParameterDefaultValue(param, id);
			if (defaultValue == null) {
				return null;
			} else {
				return getComment(param, defaultValue, id);
			}
		}

		for (RefParameter.ParamValue val : ref.getPossibleValues()) {
			if (val.getValue().equals(value)) {
				return val.getComment();
			}
		}

		return null;
	}
	
	/**
	 * Sets the items in combobox (components) according to possible values
	 */
	private void setPossibleValues(String param, UserDMARequest request) {
		// Rebuilds a combo so it lists, in the reference order, only the values the request allows
		// whose error condition does not hold, then selects the default by its position among the
		// kept items. Check boxes are left untouched, and any exception is swallowed.
		try {			
			// set possible values
			if (request != null) {
				List<String> possibleValues = request.getParameterPossibleValues(param);
				RefParameter ref = request.getRequestParameter(param);
				String defaultValue = ref.getDefaultValue();
				JComponent component = parameterComponentMap.get(param);

				if (component instanceof JComboBox) {
					JComboBox combobox = (JComboBox) component;
					combobox.removeAllItems();
					int index = -1;
					int defaultValueIndex = -1;
					for (RefParameter.ParamValue paramValue : ref.getPossibleValues()) {
						String condition = paramValue.getErrorCondition();
						
						// Worked case: reference values v1,v2,v3 with default v3, request allowing
						// v1 and v3 and no error conditions, gives items [c1,c3] with index ending
						// at 1 and defaultValueIndex 1.
						if (possibleValues.contains(paramValue.getValue()) && !request.checkErrorCondition(condition)) {
							index++;
							combobox.addItem(paramValue.getComment());
							if (paramValue.getValue().equals(defaultValue)) {
								defaultValueIndex = index;
							}
						}
					}

					// When the default was filtered out, the combo keeps whatever selection
					// addItem left, normally its first item.
					if (defaultValueIndex != -1) {
						combobox.setSelectedIndex(defaultValueIndex);
					}
				}
			}
		} catch (Exception e) {}		
    }
	
	/**
	 * Update DMA interrupts through NVIC service
	 */
	private void updateDmaInterrupts() {
		// Called after a flow change or a deletion so that the NVIC service recomputes the DMA
		// interrupt lines.
		NVICService nvic = dma.getNVICService();
		nvic.updateDmaInterrupts();
	}
	
	/**
	 * Set parameter with given combo box selection and selected requests in table
	 * @param param Parameter name
	 * @param combo Combo box containing the selected parameter value
	 */
	private void setValue(String param, JComboBox combo) {
		// Writes the combo's caption, turned into a value, to every selected row. An exception
		// from any row ends the loop silently, leaving rows already handled changed.
		try {
			int[] selectedRows = jTableDmaRequests.getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++) {
				int selectedRow = selectedRows[i];
				if (selectedRow != -1 && combo.getSelectedItem() != null) {
					UserDMARequest request = dmaRequests.get(selectedRow);
					
					String value = getValue(param, (String) combo.getSelectedItem(), request);
					
					// tblparams[1] is the flow column: setDMAFlow binds the request to a flow of
					// this panel and returns true when that succeeded, which is when the
					// interrupts need recomputing.
					if (param.equals(tblparams[1])) {
						if (request.setDMAFlow(value, panelId)) {
							updateDmaInterrupts();
						}
					} else {
						String currentValue = request.getRequestParameterValue(param);
						if (!currentValue.equals(value)) {
							request.setRequestParameterValue(param, value);
						}
					}
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Set parameter of given request with given combo box selection
	 * @param param Parameter name
	 * @param combo Combo box containing the selected parameter value
	 * @param request 
	 */
	private void setValue(String param, JComboBox combo, UserDMARequest request) {
		// Same as the multi-row version but for one request; a request holding no value yet for
		// the parameter is also written.
		try {		
			if (request != null && combo.getSelectedItem() != null) {
				String value = getValue(param, (String) combo.getSelectedItem(), request);
				if (param.equals(tblparams[1])) {
					if (request.setDMAFlow(value, panelId)) {
						updateDmaInterrupts();
					}
				} else {
					String currentValue = request.getRequestParameterValue(param);
					if (currentValue == null || !currentValue.equals(value)) {
						request.setRequestParameterValue(param, value);
					}
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Set parameter of given request with given check box state
	 * @param param Parameter name
	 * @param checkBox Check box containing the selected state
	 * @param request
	 */
	private void setValue(String param, JCheckBox checkBox, UserDMARequest request) {
		// Turns the check box state into an ENABLE/DISABLE value through getValue and writes it
		// only when it differs from the stored one.
		try {		
			if (request != null) {
				String value = getValue(param, checkBox.isSelected(), request);
				String currentValue = request.getRequestParameterValue(param);

				if (!currentValue.equals(value)) {
					request.setRequestParameterValue(param, value);
				}

			}
		} catch (Exception e) {}
	}
	
	/**
	 * Set the combo to the current value in ioc
	 * @param param Parameter name
	 * @param combo Combo box to set according to current parameter value
	 */
	private void setItem(UserDMARequest request, String param, JComboBox combo) {
		// Shows the request's current value. With no caption found, the FIFO threshold selects the
		// fourth item and every other parameter the first; any exception, such as an index beyond
		// the list, falls back to the first item.
		try {
			String cmt = getComment(param, request.getRequestParameterValue(param), request.getRequestNameId());
			if (cmt == null || cmt.isEmpty()) {
				if (param.equals("FIFOThreshold")) {
					combo.setSelectedIndex(3);
				} else {
					combo.setSelectedIndex(0);
				}
			} else {
				combo.setSelectedItem(cmt);
			}
		} catch (Exception e) {
			// setSelectedIndex(0) here needs a non-empty combo, or it throws out of this handler.
			combo.setSelectedIndex(0);		
		}
	}
	
	/**
	 * Set the checkbox to the current value in ioc
	 * @param param Parameter name
	 * @param checkbox Check box to set according to current parameter value
	 */
	private void setItem(UserDMARequest request, String param, JCheckBox checkbox) {
		try {
			// Checked when the stored value text contains "ENABLE"; a null value throws and leaves
			// the box unchecked.
			checkbox.setSelected(request.getRequestParameterValue(param).contains("ENABLE"));
		} catch (Exception e) {
			checkbox.setSelected(false);		
		}
	}
	
	/**
	 * Add a component to a GridBagLayout container with the given constraints
	 * @param container Container in which the component shall be added
	 * @param component Component to add
	 * @param gridx Cell number of the container gridbag
	 * @param gridy Line number of the container gridbag
	 * @param gridwidth Width of the component
	 * @param gridheight Height of the component
	 * @param weightx Weightx of the component
	 * @param weighty Weighty of the component
	 * @param fill Fill parameter 
	 * @param anchor anchor parameter
	 * @param insets Insets parameter
	 * @throws AWTException When the container does not use a GridBagLayout
	 */
	public static void addComponent(Container container, Component component,
            int gridx, int gridy, int gridwidth, int gridheight, 
            double weightx, double weighty, int fill, int anchor, Insets insets) throws AWTException {
		
		// The constraints are set on the layout before the component is added, so the layout
		// already knows its cell when it is added; a container with another layout is rejected
		// with an AWTException.
		LayoutManager lm = container.getLayout();
		if (!(lm instanceof GridBagLayout)) {
			throw new AWTException("Invalid layout " + lm);
		}
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.fill = fill;
		gbc.anchor = anchor;
		gbc.insets = insets;
		
		((GridBagLayout)lm).setConstraints(component, gbc);
		container.add(component); 

	}
	
	private void defineWindowsField() throws AWTException
	{
		// Builds the layout: the request table and its Add/Delete buttons fill the center, and the
		// settings grid sits at the south. The FIFO, threshold and burst widgets are created only
		// for controllers that have a FIFO.
		setLayout(new BorderLayout(hGap, vGap));
		/***************************************
		 * top panel (table)
		 ***************************************/
		
		JPanel topPanel = new JPanel(new BorderLayout(hGap, vGap));

		// set and add table
		jTableDmaRequests = new JTable();
		jTableDmaRequests.getTableHeader().setReorderingAllowed(false);
		// The column captions differ from tblparams: column 1 is titled with the service's flow
		// type, while "Instance" is the parameter name used for it in code.
		jTableDmaRequests.setModel(new DefaultTableModel(new Object[0][], new String[] {"DMA Request", dma.getFlowType(), "Direction", "Priority"}));
		jTableDmaRequests.getSelectionModel().addListSelectionListener(this);
		jScrollPanelTable = new JScrollPane();
		jScrollPanelTable.setViewportView(jTableDmaRequests);
		jTableDmaRequests.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		topPanel.add(jScrollPanelTable, BorderLayout.CENTER);

		// bottom panel (settings)
		JPanel bottomPanel = new JPanel(new BorderLayout(hGap, vGap));
		
		// buttons panel
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		
		// a rigid area to fill
		Component buttonFiller = Box.createRigidArea(new Dimension(1, 1));

		// zero insets
		Insets zero_insets = new Insets(0, 0, 0, 0);

		jButtonAdd = new JButton(Button_AddCte);
		jButtonAdd.addActionListener(this);
		
		Component horizontalStrut = Box.createHorizontalStrut(hGap);
		
		jButtonDelete = new JButton(Button_DeleteCte);
		jButtonDelete.addActionListener(this);

		// The filler in cell 0 has weightx 1.0 and the buttons 0.0, so all spare width goes to the
		// filler and pushes both buttons to the right.
		addComponent(buttonPanel, buttonFiller, 0, 0, 1, 1, 1.0, 0.0, 
				GridBagConstraints.NONE, GridBagConstraints.CENTER, zero_insets);
		addComponent(buttonPanel, jButtonAdd, 1, 0, 1, 1, 0.0, 0.0, 
				GridBagConstraints.NONE, GridBagConstraints.CENTER, zero_insets);
		addComponent(buttonPanel, horizontalStrut, 2, 0, 1, 1, 0.0, 0.0, 
				GridBagConstraints.NONE, GridBagConstraints.CENTER, zero_insets);
		addComponent(buttonPanel, jButtonDelete, 3, 0, 1, 1, 0.0, 0.0, 
				GridBagConstraints.NONE, GridBagConstraints.CENTER, zero_insets);

		// same size for the two buttons			
		jButtonAdd.setPreferredSize(jButtonDelete.getPreferredSize());

		topPanel.add(buttonPanel, BorderLayout.SOUTH);
		// Fixes a 600 by 200 pixel minimum and preferred size for the table area.
		topPanel.setMinimumSize(new Dimension(600, 200));
		topPanel.setPreferredSize(new Dimension(600, 200));
		add(topPanel, BorderLayout.CENTER);
		
		/***************************************
		 * settings panel
		 ***************************************/
		
		
		jPanelParameters = new JPanel();
		
		{
			jPanelParameters.setLayout(new GridBagLayout());
			jPanelParameters.setBorder(BorderFactory.createTitledBorder("DMA Request Settings"));
			
			JPanel modeFifoPanel = new JPanel();
			{
				modeFifoPanel.setLayout(new GridBagLayout());

				// mode panel
				JPanel jPanelMode = new JPanel(new GridBagLayout());

				jLabelMode = new JLabel(Label_ModeCte, SwingConstants.LEFT);
				jComboBoxMode = new JComboBox<String>();
				jComboBoxMode.setPreferredSize(new Dimension(Combo_WidthCte, Combo_HeightCte));
				jComboBoxMode.setMinimumSize(new Dimension(Combo_WidthCte, Combo_HeightCte));

				jComboBoxMode.addActionListener(this);
				jComboBoxMode.setName(Label_ModeCte);
				
				Component modeFiller = Box.createRigidArea(new Dimension(100, 1));

				Insets insets = new Insets(5, 5, 5, 5);
				addComponent(jPanelMode, jLabelMode, 0, 0, 1, 1, 0.0, 0.0, 
						GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
				addComponent(jPanelMode, jComboBoxMode, 1, 0, 1, 1, 1.0, 0.0, 
						GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);
				addComponent(jPanelMode, modeFiller, 2, 0, 1, 1, 2.0, 0.0, 
						GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);
				
				JPanel jPanelFifo = null;
				if (dma.hasFifo()) {
					jPanelFifo = new JPanel(new GridBagLayout());

					// use fifo
					jLabelFifo = new JLabel(Label_UseFifoCte, SwingConstants.LEFT);
					jCheckBoxUseFifo = new JCheckBox();
					jCheckBoxUseFifo.addActionListener(this);
					jCheckBoxUseFifo.setName(Label_UseFifoCte);
					
					jLabelThreshold = new JLabel(Label_ThresHoldCte, SwingConstants.LEFT);
					jComboBoxThreshold = new JComboBox<String>();
					jComboBoxThreshold.setPreferredSize(new Dimension(Combo_WidthCte, Combo_HeightCte));
					jComboBoxThreshold.setMinimumSize(new Dimension(Combo_WidthCte, Combo_HeightCte));

					jComboBoxThreshold.addActionListener(this);
					// Before the threshold list opens, its items are reset to every value of the
					// request; see jComboBoxThresholdPopupMenuWillBecomeVisible.
					jComboBoxThreshold.addPopupMenuListener(new PopupMenuListener() {
						
						@Override
						public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
							jComboBoxThresholdPopupMenuWillBecomeVisible(e);
						}
						
						@Override
						public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
						}
						
						@Override
						public void popupMenuCanceled(PopupMenuEvent e) {
						}
					});
					
					// The renderer paints in red any item that the selected requests record as a
					// wrong value for this combo.
					ComboBoxRenderer renderer = new ComboBoxRenderer("jComboBoxThreshold");
					jComboBoxThreshold.setRenderer(renderer);
					
					jComboBoxThreshold.setName(Label_ThresHoldCte);

					Component fifoFiller = Box.createRigidArea(new Dimension(1, 1));

					addComponent(jPanelFifo, jLabelFifo, 0, 0, 1, 1, 0.0, 0.0, 
							GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
					addComponent(jPanelFifo, jCheckBoxUseFifo, 1, 0, 1, 1, 1.0, 0.0, 
							GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
					addComponent(jPanelFifo, jLabelThreshold, 2, 0, 1, 1, 0.0, 0.0, 
							GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
					addComponent(jPanelFifo, jComboBoxThreshold, 3, 0, 1, 1, 1.0, 0.0, 
							GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);
					addComponent(jPanelFifo, fifoFiller, 4, 0, 1, 1, 1.0, 0.0, 
							GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);

				}
				
				// peripheral & memory labels
				jLabelPeripheral = new JLabel(Label_PeripheralCte, SwingConstants.CENTER);					
				jLabelMemory = new JLabel(Label_MemoryCte, SwingConstants.CENTER); 
					
				// increment address 
				jLabelIncrementAddress = new JLabel(Label_IncrementAddressCte, SwingConstants.LEFT);
				jCheckBoxIncrementAddrPeripheral = new JCheckBox();
				jCheckBoxIncrementAddrPeripheral.addActionListener(this);
				jCheckBoxIncrementAddrPeripheral.setName(Label_IncrementAddressCte + Label_PeripheralCte);

				jCheckBoxIncrementAddrMemory = new JCheckBox();
				jCheckBoxIncrementAddrMemory.addActionListener(this);
				jCheckBoxIncrementAddrMemory.setName(Label_IncrementAddressCte + Label_MemoryCte);

				// data width
				jLabelDataWidth = new JLabel(Label_DataWidthCte, SwingConstants.LEFT);
				jComboBoxDataWidthPeripheral = new JComboBox<String>();
				jComboBoxDataWidthPeripheral.setPreferredSize(new Dimension(Combo_SmallWidthCte, Combo_HeightCte));
				jComboBoxDataWidthPeripheral.setMinimumSize(new Dimension(Combo_SmallWidthCte, Combo_HeightCte));

				jComboBoxDataWidthPeripheral.addActionListener(this);
				jComboBoxDataWidthPeripheral.setName(Label_DataWidthCte + Label_PeripheralCte);

				jComboBoxDataWidthMemory = new JComboBox<String>(); 
				jComboBoxDataWidthMemory.setPreferredSize(new Dimension(Combo_SmallWidthCte, Combo_HeightCte));
				jComboBoxDataWidthMemory.setMinimumSize(new Dimension(Combo_SmallWidthCte, Combo_HeightCte));
				jComboBoxDataWidthMemory.addActionListener(this);
				jComboBoxDataWidthMemory.setName(Label_DataWidthCte + Label_MemoryCte);

				if (dma.hasFifo()) {
					// burst size labels
					jLabelBurstSize = new JLabel(Label_BurstSizeCte, SwingConstants.LEFT);
					jComboBoxBurstSizePeripheral = new JComboBox<String>();
					jComboBoxBurstSizePeripheral.setPreferredSize(new Dimension(Combo_SmallWidthCte, Combo_HeightCte));
					jComboBoxBurstSizePeripheral.setMinimumSize(new Dimension(Combo_SmallWidthCte, Combo_HeightCte));

					jComboBoxBurstSizePeripheral.addActionListener(this);
					
					ComboBoxRenderer periphBurstSizeRenderer = new ComboBoxRenderer("jComboBoxBurstSizePeripheral");
					jComboBoxBurstSizePeripheral.setRenderer(periphBurstSizeRenderer);
					
					jComboBoxBurstSizePeripheral.setName(Label_BurstSizeCte + Label_PeripheralCte);
					
					jComboBoxBurstSizeMemory = new JComboBox<String>(); 
					jComboBoxBurstSizeMemory.setPreferredSize(new Dimension(Combo_SmallWidthCte, Combo_HeightCte));
					jComboBoxBurstSizeMemory.setMinimumSize(new Dimension(Combo_SmallWidthCte, Combo_HeightCte));

					jComboBoxBurstSizeMemory.addActionListener(this);
					
					ComboBoxRenderer memBurstSizeRenderer = new ComboBoxRenderer("jComboBoxBurstSizeMemory");
					jComboBoxBurstSizeMemory.setRenderer(memBurstSizeRenderer);

					jComboBoxBurstSizeMemory.setName(Label_BurstSizeCte + Label_MemoryCte);
				}

				// horizontal and vertical  separators
				jSeparatorVertical = new JSeparator(SwingConstants.VERTICAL);
				jSeparatorHorizontal = new JSeparator(SwingConstants.HORIZONTAL);
				
				
				// Grid rows are 0 headers, 1 mode and increment, 2 separator, 3 FIFO and data
				// width, and 4 burst size, so the vertical separator spans 4 rows without a FIFO
				// and 5 with one; the horizontal separator gets zero insets only in the FIFO
				// layout.
				int gridRowNumber = 4;
				Insets hSperatorInsets = zero_insets;
				if (dma.hasFifo()) {
					gridRowNumber++;
				} else {
					hSperatorInsets = insets;
				}
				
				// Grid columns are 0-1 the mode or FIFO subpanels, 2 row labels, 3 peripheral
				// editors, 4 the vertical separator and 5 memory editors.
				addComponent(jPanelParameters, jLabelPeripheral, 3, 0, 1, 1, 1.0, 0.0, 
						GridBagConstraints.NONE, GridBagConstraints.CENTER, insets);
				addComponent(jPanelParameters, jSeparatorVertical, 4, 0, 1, gridRowNumber, 0.0, 1.0, 
						GridBagConstraints.VERTICAL, GridBagConstraints.CENTER, insets);
				addComponent(jPanelParameters, jLabelMemory, 5, 0, 1, 1, 1.0, 0.0, 
						GridBagConstraints.NONE, GridBagConstraints.CENTER, insets);

				// mode panel
				addComponent(jPanelParameters, jPanelMode, 0, 1, 2, 1, 4.0, 0.0, 
						GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);
				
				// increment
				addComponent(jPanelParameters, jLabelIncrementAddress, 2, 1, 1, 1, 0.0, 0.0, 
						GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
				addComponent(jPanelParameters, jCheckBoxIncrementAddrPeripheral, 3, 1, 1, 1, 1.0, 0.0, 
						GridBagConstraints.NONE, GridBagConstraints.CENTER, insets);
				addComponent(jPanelParameters, jCheckBoxIncrementAddrMemory, 5, 1, 1, 1, 1.0, 0.0, 
						GridBagConstraints.NONE, GridBagConstraints.CENTER, insets);

				// Spans all six columns to split the mode/increment row from the width and burst
				// rows.
				addComponent(jPanelParameters, jSeparatorHorizontal, 0, 2, 6, 1, 1.0, 0.0, 
						GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, hSperatorInsets);

				if (dma.hasFifo()) {
					addComponent(jPanelParameters, jPanelFifo, 0, 3, 2, 1, 4.0, 0.0, 
							GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);
				}
				
				// data width
				addComponent(jPanelParameters, jLabelDataWidth, 2, 3, 1, 1, 0.0, 0.0, 
						GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
				addComponent(jPanelParameters, jComboBoxDataWidthPeripheral, 3, 3, 1, 1, 1.0, 0.0, 
						GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);
				addComponent(jPanelParameters, jComboBoxDataWidthMemory, 5, 3, 1, 1, 1.0, 0.0, 
						GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);

				if (dma.hasFifo()) {
					// burst size
					addComponent(jPanelParameters, jLabelBurstSize, 2, 4, 1, 1, 0.0, 0.0, 
							GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
					addComponent(jPanelParameters, jComboBoxBurstSizePeripheral, 3, 4, 1, 1, 1.0, 0.0, 
							GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);
					addComponent(jPanelParameters, jComboBoxBurstSizeMemory, 5, 4, 1, 1, 1.0, 0.0, 
							GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);
				}

			}
			
			
			bottomPanel.add(jPanelParameters, BorderLayout.CENTER);
			
			Component bottomPanel_filler_east = Box.createRigidArea(new Dimension(1, 1));
			bottomPanel.add(bottomPanel_filler_east, BorderLayout.EAST);

			Component bottomPanel_filler_west = Box.createRigidArea(new Dimension(1, 1));
			bottomPanel.add(bottomPanel_filler_west, BorderLayout.WEST);
			
			add(bottomPanel, BorderLayout.SOUTH);
			
			Component filler_east = Box.createRigidArea(new Dimension(1, 1));
			add(filler_east, BorderLayout.EAST);

			Component filler_west = Box.createRigidArea(new Dimension(1, 1));
			add(filler_west, BorderLayout.WEST);

			Component filler_north = Box.createRigidArea(new Dimension(1, 1));
			add(filler_north, BorderLayout.NORTH);

		}
			
	}
	
	/**
	 * Get and add the first parameter values from cubemx database to combo boxes
	 */
	private void setFieldsValues()
	{		
		// Gives the settings combos their first items, the comments of every possible value of the
		// controller's reference parameters, before any request is selected.
		List<RefParameter.ParamValue> clParamValueList; // to get reference parameter values
		
		// add items to combo boxes 
		for (RefParameter clRefParameter : dma.getAllRefParameters()) {
			switch (clRefParameter.getName()) {

				// Both data width combos are filled from PeriphDataAlignment captions; the memory
				// one is rebuilt per request later on.
				case "PeriphDataAlignment":
					clParamValueList = clRefParameter.getPossibleValues();
					jComboBoxDataWidthPeripheral.removeAllItems();
					jComboBoxDataWidthMemory.removeAllItems();
					for (RefParameter.ParamValue clParamValue : clParamValueList)
					{
						jComboBoxDataWidthPeripheral.addItem(clParamValue.getComment());
						jComboBoxDataWidthMemory.addItem(clParamValue.getComment());
					}
					break;
					
				case "Mode":
					clParamValueList = clRefParameter.getPossibleValues();
					jComboBoxMode.removeAllItems();
					for (RefParameter.ParamValue clParamValue : clParamValueList)
					{
						jComboBoxMode.addItem(clParamValue.getComment());
					}
					break;
					
				// Priority has no settings widget: its captions become the priority array used for
				// the column 3 combo of every table row.
				case "Priority":
					clParamValueList = clRefParameter.getPossibleValues();
					priority = new String[clParamValueList.size()];
					priorityMap = new HashMap<String, Boolean>();

					int iIndex = 0;
					for (RefParameter.ParamValue clParamValue : clParamValueList)
					{
						String sComment = clParamValue.getComment();
						priorityMap.put(sComment, true);
						priority[iIndex++] = sComment;
					}
 
					break;
					
				case "FIFOThreshold":
					clParamValueList = clRefParameter.getPossibleValues();
					jComboBoxThreshold.removeAllItems();
					for (RefParameter.ParamValue clParamValue : clParamValueList)
					{
						jComboBoxThreshold.addItem(clParamValue.getComment());
					}
					break;
					
				case "MemBurst":
					clParamValueList = clRefParameter.getPossibleValues();
					jComboBoxBurstSizeMemory.removeAllItems();
					for (RefParameter.ParamValue clParamValue : clParamValueList)
					{
						jComboBoxBurstSizeMemory.addItem(clParamValue.getComment());
					}
					break;

				case "PeriphBurst":
					clParamValueList = clRefParameter.getPossibleValues();
					jComboBoxBurstSizePeripheral.removeAllItems();
					for (RefParameter.ParamValue clParamValue : clParamValueList)
					{
						jComboBoxBurstSizePeripheral.addItem(clParamValue.getComment());
					}
					break;
			}
		}
	}
	
	/**
	 * When the request allows exactly one value and none is marked wrong, that value is written,
	 * so a choice the hardware leaves fixed is stored without user action.
	 */
	private void setFixedParameter(String param, UserDMARequest request) {
		List<String> requestPossibleValues = request.getParameterPossibleValues(param);
		if (requestPossibleValues.size() == 1 && request.getWrongValue(param) == null) {
			request.setRequestParameterValue(param, requestPossibleValues.get(0));
		}
	}
	/**
	 * Set while a data width or burst event is being handled, so that the action events fired by
	 * refilling other combos return early in actionPerformed.
	 */
	boolean dataWidthMemoryProcessing = false;
	boolean dataWidthPeripheralProcessing = false;
	boolean burstSizeMemoryProcessing = false;
	boolean burstSizePeripheralProcessing = false;
	/** Availability of each request listed by getAllRequests */
	private boolean[] isavailable;
	/** Conflict diagnostic of each request listed by getAllRequests */
	private String[] diagnostic;
	
	/**
	 * Refills the burst combo with the values the request allows whose error condition does not
	 * hold, and reselects the caption passed in if it is still among them. If it is not, the
	 * caption is appended, selected, drawn in red with a tooltip and stored on the request as the
	 * wrong value; otherwise the colour, tooltip and stored wrong value are cleared.
	 */
	private void updateBurstSize(JComboBox<String> jComboBoxBurstSize, String burstSizeParam, String burstSize, UserDMARequest request) {
		if (updateburstsizeinprogress)
			return;
		updateburstsizeinprogress = true;
		
		boolean wrongBurstSize = true;
		List<String> requestPossibleValues = request.getParameterPossibleValues(burstSizeParam);
		RefParameter reqBurstSize =  request.getRequestParameter(burstSizeParam);
		List<RefParameter.ParamValue> genericParamValues = reqBurstSize.getPossibleValues();
		jComboBoxBurstSize.removeAllItems();
		for (RefParameter.ParamValue paramValue : genericParamValues) {
			String condition = paramValue.getErrorCondition();
			if (requestPossibleValues.contains(paramValue.getValue()) && !request.checkErrorCondition(condition)) {
				jComboBoxBurstSize.addItem(paramValue.getComment());
				if (paramValue.getComment().equals(burstSize)) {
					jComboBoxBurstSize.setSelectedItem(burstSize);
					wrongBurstSize = false;
				}
			}
		}
		
		// gestion d'une erreur sur la burstSize
		if (burstSize == null && request.getWrongValue(burstSizeParam) != null)
			burstSize = request.getWrongValue(burstSizeParam);
		
		// When no caption is passed, a wrong value recorded earlier is reused, so a red entry
		// survives a refresh. With no caption at all, the else branch runs and clears the error
		// state.
		if (wrongBurstSize && burstSize != null) {
			jComboBoxBurstSize.addItem(burstSize);
			jComboBoxBurstSize.setSelectedItem(burstSize);
			jComboBoxBurstSize.setForeground(Color.RED);
			if (burstSizeParam.equals("PeriphBurst")) {
				jComboBoxBurstSize.setToolTipText("Incorrect peripheral burst size for chosen peripheral data width");
			} else {
				jComboBoxBurstSize.setToolTipText("Incorrect memory burst size for chosen memory data width");
			}
			request.setWrongValue(burstSizeParam, burstSize);
		} else {
			jComboBoxBurstSize.setForeground(UIManager.getDefaults().getColor("ComboBox.foreground"));
			jComboBoxBurstSize.setToolTipText(null);
			request.removeWrongValue(burstSizeParam);
		}
		
		// Announces the change through a property change named "TAB_STATUS_CHANGED" with the panel
		// id as old value; listeners outside this panel react to it.
		firePropertyChange("TAB_STATUS_CHANGED", panelId, "Never Mind");
		
		updateburstsizeinprogress = false;
	}
	
	/**
	 * Works as updateBurstSize but for the FIFO threshold combo, with its own guard flag; for
	 * "Three Quarters Full" the tooltip mentions both data paths instead of the memory path only.
	 */
	private void updateFifoThresholdSize(String fifoThresholdSize, UserDMARequest request) {
		
		if (updatefifothresholdsizeinprogress)
			return;
		updatefifothresholdsizeinprogress = true;
		
		// A null caption only releases the guard, leaving the combo and the stored wrong value as
		// they are.
		if (fifoThresholdSize == null) {
			updatefifothresholdsizeinprogress = false;
			return;
		}
		
		boolean wrongThresholdSize = true;
		List<String> requestPossibleValues = request.getParameterPossibleValues("FIFOThreshold");
		RefParameter reqThresholdSize =  request.getRequestParameter("FIFOThreshold");
		List<RefParameter.ParamValue> genericParamValues = reqThresholdSize.getPossibleValues();
		jComboBoxThreshold.removeAllItems();
		for (RefParameter.ParamValue paramValue : genericParamValues) {
			String condition = paramValue.getErrorCondition();
			if (requestPossibleValues.contains(paramValue.getValue()) && !request.checkErrorCondition(condition)) {
				jComboBoxThreshold.addItem(paramValue.getComment());
				if (paramValue.getComment().equals(fifoThresholdSize)) {
					jComboBoxThreshold.setSelectedItem(fifoThresholdSize);
					wrongThresholdSize = false;
				}
			}
		}
		
		// Example: with the caption "Three Quarters Full" no longer allowed, it is appended as the
		// last item, selected, shown in red, and stored as the wrong value of FIFOThreshold.
		if (wrongThresholdSize) {
			jComboBoxThreshold.addItem(fifoThresholdSize);
			jComboBoxThreshold.setSelectedItem(fifoThresholdSize);
			jComboBoxThreshold.setForeground(Color.RED);
			if (fifoThresholdSize.equals("Three Quarters Full")) {
			jComboBoxThreshold.setToolTipText("Incorrect FIFO threshold for chosen memory data width and burst size or peripheral data width and burst size");
			
			} else {
				jComboBoxThreshold.setToolTipText("Incorrect FIFO threshold for chosen memory data width and burst size");
			}
			request.setWrongValue("FIFOThreshold", fifoThresholdSize);
		} else {
			jComboBoxThreshold.setForeground(UIManager.getDefaults().getColor("ComboBox.foreground"));
			jComboBoxThreshold.setToolTipText(null);
			request.removeWrongValue("FIFOThreshold");
		}

		firePropertyChange("TAB_STATUS_CHANGED", panelId, "Never Mind");
		
		updatefifothresholdsizeinprogress = false;
	}
	
	/**
	 * Puts back every caption of the controller's last reference parameter, without filtering, and
	 * clears the red state; the wrong value is dropped only when a request is given.
	 */
	private void restoreBurstSize(JComboBox<String> jComboBoxBurstSize, String burstSizeParam, UserDMARequest request) {
		RefParameter reqBurstSize =  dma.getLastRefParameter(burstSizeParam);
		List<RefParameter.ParamValue> paramValueList = reqBurstSize.getPossibleValues();
		jComboBoxBurstSize.removeAllItems();
		for (RefParameter.ParamValue paramValue : paramValueList) {
			jComboBoxBurstSize.addItem(paramValue.getComment());
		}
		jComboBoxBurstSize.setForeground(UIManager.getDefaults().getColor("ComboBox.foreground"));
		jComboBoxBurstSize.setToolTipText(null);	
		if (request != null) {
			request.removeWrongValue(burstSizeParam);
		}
		firePropertyChange("TAB_STATUS_CHANGED", panelId, "Never Mind");
	}
	
	/**
	 * Same as restoreBurstSize but for the FIFO threshold.
	 */
	private void restoreFifoThresholdSize(UserDMARequest request) {
		RefParameter reqThresholdSize =  dma.getLastRefParameter("FIFOThreshold");
		List<RefParameter.ParamValue> paramValueList = reqThresholdSize.getPossibleValues();
		jComboBoxThreshold.removeAllItems();
		for (RefParameter.ParamValue paramValue : paramValueList) {
			jComboBoxThreshold.addItem(paramValue.getComment());
		}
		jComboBoxThreshold.setForeground(UIManager.getDefaults().getColor("ComboBox.foreground"));
		jComboBoxThreshold.setToolTipText(null);
		if (request != null) {
			request.removeWrongValue("FIFOThreshold");
		}
		firePropertyChange("TAB_STATUS_CHANGED", panelId, "Never Mind");
		
	}
	
	/**
	 * Used when the FIFO is off: sets the request's memory width to the peripheral one through
	 * periphToMemDataWidthMap and leaves the memory combo with that single caption. An unmapped
	 * peripheral value stores null, and getComment then shows the default caption.
	 */
	private void updateMemDataWidthfromPeriphDataWidth(UserDMARequest request) {
		String periphDataWidthValue = request.getRequestParameterValue("PeriphDataAlignment");
		String memDataWidthValue = periphToMemDataWidthMap.get(periphDataWidthValue);
		request.setRequestParameterValue("MemDataAlignment", memDataWidthValue);
		
		// fill the jComboboxDataWidthMemory
		String memDataWidthComment = getComment("MemDataAlignment", memDataWidthValue, request.getRequestNameId());
		ParameterValue parameterValue = new ParameterValue(memDataWidthValue, memDataWidthComment);
		List<ParameterValue> parameterValues = new ArrayList<DmaPanel.ParameterValue>();
		parameterValues.add(parameterValue);
		updateCombobox(jComboBoxDataWidthMemory, parameterValues, memDataWidthComment);
	}
	/**
	 * Refills the memory width combo from the request's PeriphDataAlignment possible values, the
	 * same captions setFieldsValues used.
	 */
	private void restoreMemoryDataWidth(UserDMARequest request) {
		RefParameter reqMemoryDataWidth =  request.getRequestParameter("PeriphDataAlignment");
		List<RefParameter.ParamValue> paramValues = reqMemoryDataWidth.getPossibleValues();
		jComboBoxDataWidthMemory.removeAllItems();
		for (RefParameter.ParamValue paramValue : paramValues) {
			jComboBoxDataWidthMemory.addItem(paramValue.getComment());
		}
	}
	/**
	 * Dispatches button clicks and settings edits; the edits apply to every selected row, with one
	 * refresh at the end.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		
		// Events fired during a refresh or while a width or burst change is being handled come
		// from code, not the user, and are dropped here.
		if (refreshinprogress || dataWidthPeripheralProcessing || dataWidthMemoryProcessing ||
		burstSizeMemoryProcessing || burstSizePeripheralProcessing)
			return;
		if (evt.getSource() == jButtonDelete) {
			jButtonDeleteAction();
		} else if (evt.getSource() == jButtonAdd) {
			jButtonAddAction();
		} else {
			/* 
			 * modifs from table or select checkbox, ...
			 * we have to be smart and minimize the number of refresh during 
			 * multiple rows handling ...
			 */
			int[] selectedRows = jTableDmaRequests.getSelectedRows();
			// Each selected row is handled in turn and refresh() runs once afterwards, rather than
			// once per row.
			boolean bRefresh = false;
			for (int ii = 0; ii < selectedRows.length; ii++) {
				int iSelected =  selectedRows[ii];
				UserDMARequest dmaRequest = null;
				// A selected trailing "Select" row has no request, so dmaRequest stays null and
				// the setValue calls do nothing for it.
				if (iSelected >= 0 && iSelected < dmaRequests.size()) {
					dmaRequest = dmaRequests.get(iSelected);
				}					
				
				if (evt.getSource() == jCheckBoxUseFifo) {
						setValue("FIFOMode", (JCheckBox) evt.getSource(), dmaRequest);
						bRefresh = true;
				}
				else if (evt.getSource() == jComboBoxThreshold) {
					// The threshold combo fires events while updateFifoThresholdSize refills it;
					// those are skipped so the refill does not write back its own intermediate
					// selections.
					if (!updatefifothresholdsizeinprogress) {
						setValue("FIFOThreshold", (JComboBox) evt.getSource(), dmaRequest);
						if (dmaRequest != null && !dataWidthMemoryProcessing && !burstSizeMemoryProcessing && 
						!dataWidthPeripheralProcessing && !burstSizePeripheralProcessing) {
							String fifoThresholdSize = (String) jComboBoxThreshold.getSelectedItem();
							updateFifoThresholdSize(fifoThresholdSize, dmaRequest);
						}
						bRefresh = true;
					}
				}
				else if (evt.getSource() == jComboBoxDataWidthPeripheral) {
					// The current burst and threshold captions are read before the width is
					// stored, so that updateBurstSize and updateFifoThresholdSize can check those
					// same choices against the limits of the new width and mark them red if they
					// are no longer allowed.
					dataWidthPeripheralProcessing = true;
					if (dma.hasFifo() && dmaRequest != null) {
						String periphBurstSize = (String) jComboBoxBurstSizePeripheral.getSelectedItem();
						String fifoThresholdSize = (String) jComboBoxThreshold.getSelectedItem();
						setValue("PeriphDataAlignment", (JComboBox) evt.getSource(), dmaRequest);
						updateBurstSize(jComboBoxBurstSizePeripheral, "PeriphBurst", periphBurstSize, dmaRequest);
						updateFifoThresholdSize(fifoThresholdSize, dmaRequest);
						// With the FIFO off, memory width must follow the peripheral width, so it
						// is rewritten at once.
						if (!dmaRequest.isFifoEnabled()) {
							updateMemDataWidthfromPeriphDataWidth(dmaRequest);
						}
					} else {
						setValue("PeriphDataAlignment", (JComboBox) evt.getSource(), dmaRequest);
					}
					
					bRefresh = true;
					dataWidthPeripheralProcessing = false;
				}
				else if (evt.getSource() == jComboBoxDataWidthMemory) {
					// Same steps as for the peripheral width but checking the memory burst,
					// without forcing the peripheral side.
					dataWidthMemoryProcessing = true;
					if (dma.hasFifo() && dmaRequest != null) {
						String memBurstSize = (String) jComboBoxBurstSizeMemory.getSelectedItem();
						String fifoThresholdSize = (String) jComboBoxThreshold.getSelectedItem();
						setValue("MemDataAlignment", (JComboBox) evt.getSource(), dmaRequest);
						updateBurstSize(jComboBoxBurstSizeMemory, "MemBurst", memBurstSize, dmaRequest);
						updateFifoThresholdSize(fifoThresholdSize, dmaRequest);
					} else {
						setValue("MemDataAlignment", (JComboBox) evt.getSource(), dmaRequest);
					}

					bRefresh = true;
					dataWidthMemoryProcessing = false;
				}
				else if (evt.getSource() == jComboBoxBurstSizeMemory) {
					// Events from refilling the memory burst combo inside updateBurstSize are
					// skipped.
					if (!updateburstsizeinprogress) {
						burstSizeMemoryProcessing = true;
						String fifoThresholdSize = (String) jComboBoxThreshold.getSelectedItem();
						setValue("MemBurst", (JComboBox) evt.getSource(), dmaRequest);

						if (dmaRequest != null && !dataWidthMemoryProcessing) {
							String memBurstSize = (String) jComboBoxBurstSizeMemory.getSelectedItem();
							updateBurstSize(jComboBoxBurstSizeMemory, "MemBurst", memBurstSize, dmaRequest);
							updateFifoThresholdSize(fifoThresholdSize, dmaRequest);
						}

						bRefresh = true;
						burstSizeMemoryProcessing = false;
					}
				}
				else if (evt.getSource() == jComboBoxBurstSizePeripheral) {
					// Unlike the memory burst branch this one has no updateburstsizeinprogress
					// check; nested refill events are stopped instead by the
					// burstSizePeripheralProcessing test at the top.
					burstSizePeripheralProcessing = true;
					String fifoThresholdSize = (String) jComboBoxThreshold.getSelectedItem();
					setValue("PeriphBurst", (JComboBox) evt.getSource(), dmaRequest);
					
					if (dmaRequest != null && !dataWidthPeripheralProcessing) {
						String periphBurstSize = (String) jComboBoxBurstSizePeripheral.getSelectedItem();
						updateBurstSize(jComboBoxBurstSizePeripheral, "PeriphBurst", periphBurstSize, dmaRequest);
						updateFifoThresholdSize(fifoThresholdSize, dmaRequest);
					}
					
					bRefresh = true;
					burstSizePeripheralProcessing = false;
				}		

				else if (evt.getSource() == jCheckBoxIncrementAddrMemory) {
					setValue("MemInc", (JCheckBox) evt.getSource(), dmaRequest);
					bRefresh = true;
				}

				else if (evt.getSource() == jCheckBoxIncrementAddrPeripheral) {
					setValue("PeriphInc", (JCheckBox) evt.getSource(), dmaRequest);

					bRefresh = true;
				}
				else if (evt.getSource() == jComboBoxMode) {
					// A mode change is stored without a refresh.
					setValue("Mode", (JComboBox) evt.getSource(), dmaRequest);
				}
			}
		
			// Only changes that can alter other widgets trigger the refresh.
			if (bRefresh) {
				refresh();
			}
		}
				
	}
	
	/**
	 * Each pass deletes the first selected row. The table model, the row editor, the service and
	 * dmaRequests are cut at that same index to keep them aligned, and the settings combos are
	 * reset. Removing the row takes it out of the selection, so the loop ends once no row is
	 * selected; an exception inside a pass is swallowed.
	 */
	private void jButtonDeleteAction() {
		DefaultTableModel model = (DefaultTableModel) jTableDmaRequests.getModel();

		// remove all selected rows in table 
		int delidx[];
		while((delidx = jTableDmaRequests.getSelectedRows()) != null && delidx.length > 0) {
			try {
				model.removeRow(delidx[0]);
				jTableDmaRequests.removeEditor();
				rowEditor.deleteRow(delidx[0]);
				dma.deleteRequest(dmaRequests.get(delidx[0]));
				
				dmaRequests.remove(delidx[0]);
				
				// reset values in the UI
				if (dma.hasFifo()) {
					// Without a request passed in, these calls only refill and uncolour the
					// combos; the stored wrong values go away with the deleted request.
					restoreBurstSize(jComboBoxBurstSizePeripheral, "PeriphBurst", null);
					restoreBurstSize(jComboBoxBurstSizeMemory, "MemBurst", null);
					restoreFifoThresholdSize(null);
				}
				restoreDefaultParameterValuesInUI();
				updateDmaInterrupts();
				
			} catch (Exception ex) {
			}
		}

		// Rebuilds the table and list from the service after all deletions.
		update();

		// restoreBurstSize and restoreFifoThresholdSize already fired this event; it is fired once
		// more after the rebuild.
		if (dma.hasFifo()) {
		firePropertyChange("TAB_STATUS_CHANGED", panelId, "Never Mind");
		}
	}
	
	/**
	 * refresh() runs first so the table matches the current requests before a new row is offered.
	 */
	private void jButtonAddAction() {
		refresh();
		
        // A false result means no request can be offered; a trailing "Select" row that already
        // exists counts as success.
        if (!addTableDmaRequest(null)) {
		// disable the enclosing dialog while the error is shown
		Container container;
		// Walks up the parent chain to the enclosing JDialog, if any, which stays disabled while
		// the error box is up.
		for (container = this; container != null && !(container instanceof JDialog); container = container.getParent()) {}
		if (container != null) {
			container.setEnabled(false);
		}
		
		
		String errorMessage = "No available DMA requests for configured peripherals";
		// Here the "DMA" prefix is compared case-sensitively, unlike the lowercase test in
		// updateDMAs.
		if (!ipname.startsWith("DMA")) {
			errorMessage = "No available DMA requests for this peripheral";
		}
			
		GuiUtils.showOptionDialog(container, errorMessage, "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, GuiUtils.getMicroXplorerIcon());
		
		if (container != null) {
			container.setEnabled(true);
			container.requestFocus();
		}
        }
	}

	/**
	 * List all available requests for this DMA controller
	 * @param selected Request to add to the list even if not available
	 * @return String[] array of requests values
	 */
	private String[] getAllRequests(String selected) {
		// Returns the request names to offer in a row's first combo and fills isavailable and
		// diagnostic at the same indexes. When no request is selected, index 0 is "Select", marked
		// available. Names are sorted by the TreeSet. Example: selected null and a map {A=true,
		// B=false} give ["Select","A","B"] with isavailable [true,true,false].
		TreeSet<String> ret = new TreeSet<String>();
		Map<String, Boolean> requests = new HashMap<String, Boolean>();
		HashMap<String, String> diags = new HashMap<String, String>();
		
		// The request already in the row is always listed and counts as available, even if the
		// service would now refuse it.
		if (selected != null) {
			ret.add(selected);
		}
		
		// A memory-to-memory panel offers the single mem2mem name, and only for a new row when the
		// service reports it free.
		if (m2m) {
			if (selected == null && dma.isAvailable(mem2mem, panelId, true)) {
				ret.add(mem2mem);
				requests.put(mem2mem, m2m);
			}
		}
		else {
			// A controller panel asks for every request of its controller, a peripheral panel for
			// every request of the peripheral; each map value tells whether that request can still
			// be placed.
			requests = ipname.startsWith("DMA") ? dma.getAllControllerDMARequests(ipname) : 
				dma.getAllPeripheralDMARequests(ipname);
			for (String next : requests.keySet()) {
				if (m2m) {
					if (next.equalsIgnoreCase(Dma.m2m)) {
						ret.add(next);
					}
				}
				else ret.add(next);
			}		
		}

		// The three arrays are one longer than the name set when the leading "Select" slot is
		// needed.
		String[] retArray = new String[ret.size() + ((selected == null) ? 1 : 0)];
		isavailable = new boolean[ret.size() + ((selected == null) ? 1 : 0)];
		diagnostic = new String[ret.size() + ((selected == null) ? 1 : 0)];
		int pos = 0;
		if (selected == null) {
			isavailable[pos] = true;
			retArray[pos++] = "Select";
		}
		for (String str : ret) {
			// Names in the set but not in the map would fail when unboxed here; the selected name
			// is set to true before the map is read.
			isavailable[pos] = str.equals(selected) ? true : requests.get(str);
			diagnostic[pos] = diags.get(str);
			
			// For an unavailable name the text lists the requests already using its flows, for
			// example "Conflicts with X and with Y in DMA2", naming the controller only when a
			// controller panel finds the flow on another controller.
			if (!isavailable[pos] && diagnostic[pos] == null) {
				boolean found = false;
				diagnostic[pos] = "Conflicts with ";
				
				for (DMAFlow flow : dma.getFlows(str)) {
					UserDMARequest req = flow.getMappedRequest();
					if (req != null) {
						if (found) {
							diagnostic[pos] += " and with ";
						}
						diagnostic[pos] += req.getRequestName();
						if (ipname.startsWith("DMA") && !flow.getControllerName().equals(ipname)) {
							diagnostic[pos] += " in " + flow.getControllerName();
						}
						found = true;
					}
				}
				
				// With no flow in use, the text names the first request of this panel that the
				// service reports as incompatible.
				if (!found) {
					for (UserDMARequest req : dmaRequests) {
						if (dma.incompatibleRequests(str, req.getRequestName())) {
							diagnostic[pos] += req.getRequestName();
							found = true;
							break;
						}
					}
				}
			}
			
			retArray[pos++] = str;
		}
		
		return retArray;
	}
	
	/**
	 * Add new entry to request table
	 * @param cur Existing request (may be null for a new entry)
	 * @return false if request cannot be added
	 */
	private boolean addTableDmaRequest(UserDMARequest cur) {
		// refreshinprogress is raised so the item events fired while building the combos are
		// ignored by itemStateChanged.
		refreshinprogress = true;

		DefaultTableModel model = (DefaultTableModel) jTableDmaRequests.getModel();
		int row = model.getRowCount();

		// check if a new request slot has not been added
		if (cur == null && row > 0 && model.getValueAt(row - 1, 0).equals("Select")) {
			// Only one new "Select" row may exist at a time, so asking again counts as success
			// without adding anything.
			refreshinprogress = false;
			return true;
		}

		// get available requests for new row
		String[] availableRequests = getAllRequests((cur != null) ? cur.getRequestName() : null);
				
		// do not add if no available request
		if (cur == null && availableRequests.length <= 1) {
			// A list holding only "Select" means there is nothing at all to offer.
			refreshinprogress = false;
			return false;
		}

		// check if there is at least one available request in list
		boolean found = false; 
		// The "Select" slot is skipped when looking for at least one name that can really be
		// picked.
		int i = (availableRequests[0].equals("Select")) ? 1 : 0; 
		for (; i < availableRequests.length && !found; i++) {
			if (isavailable[i]) {
				found = true;
			}
		}
		
		if (!found) {
			refreshinprogress = false;
			return false;
		}
		
		// SelectComboBox keeps its row and column so itemStateChanged can tell which cell fired.
		SelectComboBox reqCombo = new SelectComboBox(row, 0, availableRequests);
		for (i = 0; i < availableRequests.length; i++) { 
			// For an existing request, unavailable names that are incompatible with it are still
			// shown, without a diagnostic, because choosing one replaces the current request and
			// so frees the conflict. Other names follow their availability and show a red conflict
			// note when the diagnostic starts with "Conflict".
			if (cur != null && !isavailable[i] && dma.incompatibleRequests(cur.getRequestName(), availableRequests[i])) {
				// show eventually incompatible initially with new choosen combiation
				reqCombo.setVisible(i, true);
				reqCombo.setDiagnostic(i, null, false);
			} else {
				reqCombo.setVisible(i, isavailable[i]);
				reqCombo.setDiagnostic(i, diagnostic[i], (diagnostic[i] != null && diagnostic[i].startsWith("Conflict")));
			}
		}
		// Flow and direction start with just "Select"; setTableCombo fills them once a request
		// exists.
		SelectComboBox streamCombo = new SelectComboBox(row, 1, select);
		SelectComboBox directionCombo = new SelectComboBox(row, 2, select);
		SelectComboBox priorityCombo = new SelectComboBox(row, 3, priority);

		// Each cell gets its own combo; cancelCellEditing drops any editor left open from before.
		rowEditor.setEditorAt(row, 0, reqCombo);
		rowEditor.setEditorAt(row, 1, streamCombo);
		rowEditor.setEditorAt(row, 2, directionCombo);
		rowEditor.setEditorAt(row, 3, priorityCombo);
		rowEditor.cancelCellEditing();
		
		// Existing requests show captions, not raw values, in the table and in their combos.
		if (cur != null) {
			String flowName = cur.getFlowName();			
			String requestId = cur.getRequestNameId();

			// replace req, stream values by their comments
			String p = getComment(tblparams[3], cur.getRequestParameterValue(tblparams[3]), requestId);
			String d = getComment(tblparams[2], cur.getRequestParameterValue(tblparams[2]), requestId);
			
			// flowName is stored raw in the model here, while the flow combo is given the matching
			// caption.
			model.addRow(new String[] {cur.getRequestName(), flowName, d, p});
			reqCombo.setSelectedItem(cur.getRequestName());
			setTableCombo(row, 1, getFlows(cur), getComment(tblparams[1], flowName, requestId));		
			setTableCombo(row, 2, getDirections(cur), d);
			priorityCombo.setSelectedItem(p);
		}
		else {
			// A new row shows "Select" until the user picks a request.
			model.addRow(new String[] {"Select", "", "", "",""});
		}
		
		// add list listener for each combo box
		reqCombo.addItemListener(this);
		// Listeners are attached only after the initial selections, so the setup does not fire
		// itemStateChanged.
		streamCombo.addItemListener(this);
		directionCombo.addItemListener(this);
		priorityCombo.addItemListener(this);
		
		// When exactly one real request exists it is picked at once. refreshinprogress is cleared
		// first, so itemStateChanged adds it as it adds a request the user picks.
		if (cur == null && availableRequests.length == 2) {
			jTableDmaRequests.changeSelection(row, 0, false, false);
			refreshinprogress = false;
			reqCombo.setSelectedIndex(1);
		}

		refreshinprogress = false;
		return true;
	}
	
	/**
	 * Tests the caption, not the value, and the test is case-sensitive, so "Enable" must appear
	 * with that exact case.
	 */
	private boolean isEnableValue (String value) {
		if (value == null)
			return false;
		
		return value.contains("Enable");
	}

	/**
	 * Refresh panel
	 */
	private synchronized void refresh() {
		
		// Redraws the settings widgets and the table from the requests. refreshinprogress blocks
		// nested calls, since almost every step fires listener events that would call refresh
		// again.
		boolean isDisplayed = false;
		boolean bMemToMem = false;
		boolean bFifo = false;
		if (!refreshinprogress) {
			refreshinprogress = true;
			
			int[] selectedRows = jTableDmaRequests.getSelectedRows();
			
			// With no row selected the loop body still runs once with iSelected -1 and then breaks
			// at the bottom; with several rows the settings widgets end up showing the last row,
			// and handleMultipleRowSelection then merges them.
			for (int ii = 0; ii < selectedRows.length || selectedRows.length == 0; ii++) {	
				int iSelected;
				if (selectedRows.length == 0) {
					iSelected = -1;
				} else {
					iSelected =  selectedRows[ii];
				}
				UserDMARequest clDmaRequest = null;
				if (iSelected >=0 && iSelected < dmaRequests.size())
				{
					// A row index beyond dmaRequests is the trailing "Select" row and is treated
					// as nothing selected.
					clDmaRequest = dmaRequests.get(iSelected);
					isDisplayed = true;
					bMemToMem = clDmaRequest.isMemoryToMemoryTransfer();
				}

				{
					// mode : 
					
					jLabelMode.setEnabled(isDisplayed);
					jComboBoxMode.setEnabled(isDisplayed);
					
					// mode erratum
					if (clDmaRequest != null) {
						// Stores the mode when only one is allowed, then rebuilds the mode combo
						// from the allowed values.
						setFixedParameter("Mode", clDmaRequest);
						setPossibleValues("Mode", clDmaRequest);
					}
					
					// A memory-to-memory request is forced to the first mode item and the request
					// is updated to match.
					if (isDisplayed && bMemToMem && jComboBoxMode.getSelectedIndex() != 0) {
						jComboBoxMode.setSelectedIndex(0);
						setValue("Mode", jComboBoxMode, clDmaRequest);
					}
					
					// Column captions switch to source and destination memory for memory-to-memory
					// work.
					if (m2m || (isDisplayed && bMemToMem)) {
						jLabelPeripheral.setText(Label_SrcMemoryCte);
						jLabelMemory.setText(Label_DstMemoryCte);
					} else {
						jLabelPeripheral.setText(Label_PeripheralCte);
						jLabelMemory.setText(Label_MemoryCte);
					}
					
					jLabelPeripheral.setEnabled(isDisplayed);
					jLabelMemory.setEnabled(isDisplayed);
					
					jLabelIncrementAddress.setEnabled(isDisplayed);
					jCheckBoxIncrementAddrPeripheral.setEnabled(isDisplayed);
					jCheckBoxIncrementAddrMemory.setEnabled(isDisplayed);
					
					if (dma.hasFifo()) {
						jLabelFifo.setEnabled(isDisplayed);
						jCheckBoxUseFifo.setEnabled(isDisplayed);
						if (isDisplayed) {
							// A memory-to-memory request is forced to use the FIFO, and the model
							// is updated to match.
							if (bMemToMem) {
								jCheckBoxUseFifo.setSelected(true);
								jCheckBoxUseFifo.setToolTipText("DMDIS bit (Direct mode disable) is forced to 1 by hardware for memory-to-memory transfers");

								// same behavior to be forced in model
								setValue("FIFOMode", jCheckBoxUseFifo, clDmaRequest);
							} else {
								jCheckBoxUseFifo.setToolTipText(null);
								// When only one FIFO mode is selectable it is written through the
								// service and the box mirrors its caption.
								List<ParameterValue>values = getParameterSelectableValues(clDmaRequest, "FIFOMode");
								if (values.size() == 1) {
									dma.setParameterValue("FIFOMode", values.get(0).getValue(), clDmaRequest.getRequestNameId());
									jCheckBoxUseFifo.setSelected(isEnableValue(values.get(0).getComment()));
								}
							}
						}
					}
					
					boolean fifoEnabled = false;
					if (dma.hasFifo()) {
						if (clDmaRequest != null) {
							fifoEnabled = clDmaRequest.isFifoEnabled();
							
							// FIFO on: each of memory burst, peripheral burst and threshold is
							// fixed if only one value is allowed, then its current choice is
							// checked and marked red if it is no longer allowed.
							if (fifoEnabled) {
								
								// Memory Burst kind of erratum
								setFixedParameter("MemBurst", clDmaRequest);
								
								// burst size for memory
								RefParameter parameter = clDmaRequest.getRequestParameter("MemBurst");
								String memBurstSizeValue = dma.getParameterValue(parameter, clDmaRequest.getRequestNameId());
								String memBurstSize = getComment("MemBurst", memBurstSizeValue, clDmaRequest.getRequestNameId());
								updateBurstSize(jComboBoxBurstSizeMemory, "MemBurst", memBurstSize, clDmaRequest);
								
								// Peripheral Burst kind of erratum
								setFixedParameter("PeriphBurst", clDmaRequest);
								
								// burst size for peripheral
								parameter = clDmaRequest.getRequestParameter("PeriphBurst");
								String periphBurstSizeValue = dma.getParameterValue(parameter, clDmaRequest.getRequestNameId());
								String periphBurstSize = getComment("PeriphBurst", periphBurstSizeValue, clDmaRequest.getRequestNameId());
								updateBurstSize(jComboBoxBurstSizePeripheral, "PeriphBurst", periphBurstSize, clDmaRequest);
								
								// threshold size 
								// FIFO threshold kind of erratum
								setFixedParameter("FIFOThreshold", clDmaRequest);

								parameter = clDmaRequest.getRequestParameter("FIFOThreshold");
								String fifoThresholdSizeValue = dma.getParameterValue(parameter, clDmaRequest.getRequestNameId());
								// An unset threshold uses the controller's default value.
								if (fifoThresholdSizeValue == null) {
									fifoThresholdSizeValue = dma.getLastRefParameter("FIFOThreshold").getDefaultValue();
								}
								String fifoThresholdSize = getComment("FIFOThreshold", fifoThresholdSizeValue, clDmaRequest.getRequestNameId());
								updateFifoThresholdSize(fifoThresholdSize, clDmaRequest);

								
							} else {
								
								// FIFO off: the red colour and the selections are cleared so stale
								// burst and threshold values are not shown.
								jComboBoxBurstSizeMemory.setForeground(UIManager.getDefaults().getColor("ComboBox.foreground"));
								jComboBoxBurstSizePeripheral.setForeground(UIManager.getDefaults().getColor("ComboBox.foreground"));
								jComboBoxThreshold.setForeground(UIManager.getDefaults().getColor("ComboBox.foreground"));

								/// to ensure mode enabled, all others disabled - even if remnants values may exist
								jComboBoxBurstSizeMemory.setSelectedItem(null);
								jComboBoxBurstSizePeripheral.setSelectedItem(null);
								jComboBoxThreshold.setSelectedItem(null);
								
							}

						} else {
							// to ensure mode disabled, all others disabled - even if remnants values may exist
							jComboBoxMode.setSelectedItem(null);
							// Nothing selected on a FIFO controller: every settings combo is
							// cleared.
							jComboBoxDataWidthMemory.setSelectedItem(null);
							jComboBoxDataWidthPeripheral.setSelectedItem(null);
							jComboBoxThreshold.setSelectedItem(null);
							jComboBoxBurstSizeMemory.setSelectedItem(null);
							jComboBoxBurstSizePeripheral.setSelectedItem(null);
						}
					} else {
						if (clDmaRequest == null) {
							// to ensure mode disabled, all others disabled - even if remnants values may exist
							jComboBoxMode.setSelectedItem(null);
							jComboBoxDataWidthMemory.setSelectedItem(null);
							jComboBoxDataWidthPeripheral.setSelectedItem(null);
						}
					}

					if (dma.hasFifo()) {
						bFifo = jCheckBoxUseFifo.isSelected();
						if (clDmaRequest != null) {
							bFifo = fifoEnabled;
						}
					}
				}
				
				// increment address mem/per
				if (clDmaRequest != null) {
					
					// A single selectable increment value is written through the service and shown
					// in the check box.
					List<ParameterValue> values = getParameterSelectableValues(clDmaRequest, "MemInc");
					if (values.size() == 1) {
						dma.setParameterValue("MemInc", values.get(0).getValue(), clDmaRequest.getRequestNameId());
						jCheckBoxIncrementAddrMemory.setSelected(isEnableValue(values.get(0).getComment()));
					}
					
					values = getParameterSelectableValues(clDmaRequest, "PeriphInc");
					if (values.size() == 1) {
						dma.setParameterValue("PeriphInc", values.get(0).getValue(), clDmaRequest.getRequestNameId());
						jCheckBoxIncrementAddrPeripheral.setSelected(isEnableValue(values.get(0).getComment()));
					}
					
				} else {
					jCheckBoxIncrementAddrMemory.setSelected(false);
					jCheckBoxIncrementAddrPeripheral.setSelected(false);
				}

				{
					// Threshold and burst controls are enabled only for a selected request that
					// uses the FIFO.
					if (dma.hasFifo()) {
						// threshold
						jLabelThreshold.setEnabled(isDisplayed & bFifo);
						jComboBoxThreshold.setEnabled(isDisplayed & bFifo);
					}					
					// data width peripheral & memory
					jLabelDataWidth.setEnabled(isDisplayed);
					jComboBoxDataWidthPeripheral.setEnabled(isDisplayed);
					jComboBoxDataWidthMemory.setEnabled(isDisplayed);
					
					// data width peripheral & memory // erratum
					if (clDmaRequest != null) {
						// Widths with a single allowed value are stored, then each width combo is
						// rebuilt from its allowed values.
						setFixedParameter("MemDataAlignment", clDmaRequest);
						setPossibleValues("MemDataAlignment", clDmaRequest);
						setFixedParameter("PeriphDataAlignment", clDmaRequest);
						setPossibleValues("PeriphDataAlignment", clDmaRequest);
					}
					
					// With the FIFO off, the memory width is forced to follow the peripheral
					// width.
					if (isDisplayed && dma.hasFifo() && !bFifo) {
						updateMemDataWidthfromPeriphDataWidth(clDmaRequest);
					}
					
					// burst size
					if (dma.hasFifo()) {
						jLabelBurstSize.setEnabled(isDisplayed & bFifo);
						jComboBoxBurstSizePeripheral.setEnabled(isDisplayed & bFifo);
						jComboBoxBurstSizeMemory.setEnabled(isDisplayed & bFifo);
						
					
					// FIFO off: each combo is first refilled and set to index 0, then the
					// request's value is set to null and the combo is left with no selection.
					// Index 3 on the threshold needs four items.
					if (isDisplayed && !bFifo) {
						restoreBurstSize(jComboBoxBurstSizePeripheral, "PeriphBurst", clDmaRequest);
						jComboBoxBurstSizePeripheral.setSelectedIndex(0);
						clDmaRequest.setRequestParameterValue("PeriphBurst", null);
						jComboBoxBurstSizePeripheral.setSelectedItem(null);
						
						restoreBurstSize(jComboBoxBurstSizeMemory, "MemBurst", clDmaRequest);
						jComboBoxBurstSizeMemory.setSelectedIndex(0);
						clDmaRequest.setRequestParameterValue("MemBurst", null);
						restoreFifoThresholdSize(clDmaRequest);
						jComboBoxBurstSizeMemory.setSelectedItem(null);
						
						jComboBoxThreshold.setSelectedIndex(3);
						clDmaRequest.setRequestParameterValue("FIFOThreshold", null);
						jComboBoxThreshold.setSelectedItem(null);						
					}
					}
					// Finally every widget shows the stored value; an exception here puts the UI
					// back to its defaults.
					if (isDisplayed) {
						try {
							setItem(clDmaRequest, "Mode", jComboBoxMode);
							setItem(clDmaRequest, "PeriphInc", jCheckBoxIncrementAddrPeripheral);
							setItem(clDmaRequest, "MemInc", jCheckBoxIncrementAddrMemory);
							setItem(clDmaRequest, "PeriphDataAlignment", jComboBoxDataWidthPeripheral);
							setItem(clDmaRequest, "MemDataAlignment", jComboBoxDataWidthMemory);
							if (dma.hasFifo()) {
								setItem(clDmaRequest, "FIFOMode", jCheckBoxUseFifo);
								if (clDmaRequest != null && clDmaRequest.isFifoEnabled()) {
									setItem(clDmaRequest, "FIFOThreshold", jComboBoxThreshold);
									setItem(clDmaRequest, "PeriphBurst", jComboBoxBurstSizePeripheral);
									setItem(clDmaRequest, "MemBurst", jComboBoxBurstSizeMemory);
								}
							}
						} catch (Exception e) {
							restoreDefaultParameterValuesInUI();
						}
					}

				}
				
				// Rewrites every table row from its request; the model takes the captions chosen
				// in the row's combos.
				DefaultTableModel model = (DefaultTableModel) jTableDmaRequests.getModel();
				
				for (int row = 0; row < jTableDmaRequests.getRowCount(); row++) {
					
					if (row < dmaRequests.size()) {					
						// update row of table
						clDmaRequest = dmaRequests.get(row);
						String flowName = clDmaRequest.getFlowName();
						String requestId = clDmaRequest.getRequestNameId();
						// For the row being refreshed, the request combo is reduced to its own
						// name and the flow and direction combos are rebuilt from the request, so
						// they offer the current choices.
						if (iSelected == row) {
							
							SelectComboBox req = rowEditor.getCombo(row, 0);
							req.removeAllItems();
							req.addItem(clDmaRequest.getRequestName());
							// if changing all, it must work as the selected item 
							setTableCombo(row, 1, getFlows(clDmaRequest), getComment(tblparams[1], flowName, requestId));		
							setTableCombo(row, 2, getDirections(clDmaRequest), getComment(tblparams[2], clDmaRequest.getRequestParameterValue(tblparams[2]), requestId));
						}
						else {
							// Other rows only reselect their stored captions without rebuilding
							// their lists.
							rowEditor.getCombo(row, 0).setSelectedItem(clDmaRequest.getRequestName());
							rowEditor.getCombo(row, 1).setSelectedItem(getComment(tblparams[1], clDmaRequest.getRequestParameterValue(tblparams[1]), requestId));
							rowEditor.getCombo(row, 2).setSelectedItem(getComment(tblparams[2], clDmaRequest.getRequestParameterValue(tblparams[2]), requestId));
						}
						rowEditor.getCombo(row, 3).setSelectedItem(getComment(tblparams[3], clDmaRequest.getRequestParameterValue(tblparams[3]), requestId));
						
						// Copies each combo's selection into the model so the table shows what the
						// editors hold.
						for (int i = 0; i < jTableDmaRequests.getColumnCount(); i++) {
							model.setValueAt(rowEditor.getCombo(row, i).getSelectedItem(), row, i);
						}
									
					} else {				
						// A trailing row not being edited is dropped and added again, which
						// rebuilds its list of requests against the current state.
						if (iSelected != row) {
							// at last, remove the last empty row !
							model.removeRow(row);
							jTableDmaRequests.removeEditor();
							rowEditor.deleteRow(row);
							addTableDmaRequest(null);
						}
					}
					
				}

				// Ends the single pass run when nothing is selected.
				if (selectedRows.length == 0) {
					break;
				}
			}
			
			// Runs after the per-row work so the merged view across several rows wins.
			handleMultipleRowSelection();	
			
			refreshinprogress = false;
		}
	}
	
	/**
	 * Puts the settings widgets back to their first items and clears the boxes; each combo must
	 * hold items or setSelectedIndex throws.
	 */
	private void restoreDefaultParameterValuesInUI() {
		
		jComboBoxMode.setSelectedIndex(0);

		jCheckBoxIncrementAddrPeripheral.setSelected(false);
		
		jCheckBoxIncrementAddrMemory.setSelected(false);
		
		jComboBoxDataWidthPeripheral.setSelectedIndex(0);

		jComboBoxDataWidthMemory.setSelectedIndex(0);
		
		
		
		if (dma.hasFifo()) {
			jCheckBoxUseFifo.setSelected(false);
			
			// With four threshold items the fourth is chosen, otherwise the first.
			if (jComboBoxThreshold.getItemCount() == 4) {
				jComboBoxThreshold.setSelectedIndex(3);
			} else {
				jComboBoxThreshold.setSelectedIndex(0);
			}

			jComboBoxBurstSizePeripheral.setSelectedIndex(0);

			jComboBoxBurstSizeMemory.setSelectedIndex(0);

		}
	}

	/**
	 * Reset fifo threshold combobox items and color before its popup is shown
	 * @param evt Event
	 */
	private void jComboBoxThresholdPopupMenuWillBecomeVisible(PopupMenuEvent evt) {
		
		// Uses the first selected row only; with no request behind it, the list is left as it is.
		UserDMARequest dmaRequest = null;
		int iSelected =  jTableDmaRequests.getSelectedRow();
		
		if (iSelected >= 0 && iSelected < dmaRequests.size())
		{
			dmaRequest = dmaRequests.get(iSelected);
		}
		
		if (dmaRequest != null) {
			RefParameter parameter = dmaRequest.getRequestParameter("FIFOThreshold");
			List<RefParameter.ParamValue> paramValueList = parameter.getPossibleValues();

			List<String> items = new ArrayList<String>(); 
			for (RefParameter.ParamValue paramValue : paramValueList) {
				items.add(paramValue.getComment());
			}
			// Replacing the model drops the filtering and any appended wrong entry, so every
			// threshold of the request can be chosen again.
			jComboBoxThreshold.setModel(new DefaultComboBoxModel<String>(items.toArray(new String[0])));
			jComboBoxThreshold.setForeground(UIManager.getDefaults().getColor("ComboBox.foreground"));
		} 
		
	}
		
	/**
	 * Update combo box with possible values
	 * @param row Table row where combo box is edited
	 * @param col Table col where the combo box is edited
	 * @param vals HashMap of possible values
	 * @param selection Initial value
	 */
	public void setTableCombo(int row, int col, Map<String,Boolean> vals, String selection) {
		// Rebuilds a table cell combo from caption to visibility pairs, sorted by caption, then
		// selects the caption given or, if that is null, the first visible one. Example: {B=true,
		// A=false} with selection null lists A and B, hides A and selects B. Any exception is
		// swallowed.
		try {
			String toSelect = selection;
			SelectComboBox combo = rowEditor.getCombo(row, col);
			combo.removeAllItems();

			// A selection missing from the map is added as visible, which also changes the
			// caller's map.
			if (selection != null && !vals.containsKey(selection)) {
				vals.put(selection, true);
			}

			TreeSet<String> sorted = new TreeSet<String>();
			for (String str : vals.keySet())
				sorted.add(str);

			for (String str : sorted) {
				boolean visible = vals.get(str);
				combo.addItem(str);
				combo.setVisible(str, visible);
				if (visible && toSelect == null)
					toSelect = str;
			}

			combo.setSelectedItem(toSelect);

		} catch (Exception e) {}
	}

	/**
	 * Set parameter name and value after selection in combo boxes
	 * @param e Event
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Reacts only to SELECTED events outside refresh(); selecting an item also selects its
		// row, so setValue and the request lookup see that row.
		if (!refreshinprogress) { 
			if (e.getStateChange() == ItemEvent.SELECTED) {
				boolean updated = false;
				Object src = e.getSource();
				if (src instanceof SelectComboBox) {
					SelectComboBox req = (SelectComboBox) src;
					
					// Choosing "Select" back does nothing further.
					jTableDmaRequests.setRowSelectionInterval(req.getRow(), req.getRow());
					if (req.getSelectedItem().toString().equals("Select"))
						return;

					// A new request name replaces the row's request: the old one is removed from
					// the service, the new one added for this panel, its non-flow settings copied
					// over, and it is placed at the same list index.
					if (req.getCol() == 0) {
						UserDMARequest request;
						try {
							// For the trailing "Select" row this get fails, and the catch just
							// adds the new request.
							request = dmaRequests.get(jTableDmaRequests.getSelectedRow());
							dma.deleteRequest(request);							
							updateDmaInterrupts();
							// A null new request still removes the old one from the list, and the
							// error dialog below is shown.
							UserDMARequest newrequest = dma.addRequest(req.getSelectedItem().toString(), panelId);
							if (newrequest != null) {
								copyParam(request, newrequest);
							}
							
							dmaRequests.remove(request);
							request = newrequest;
							
						} catch (Exception ex) {
							request = dma.addRequest(req.getSelectedItem().toString(), panelId);
						}

						if (request != null) {						
							// Inserting at the row index keeps dmaRequests aligned with the table
							// rows.
							dmaRequests.add(jTableDmaRequests.getSelectedRow(), request);
						} else {
							GuiUtils.showOptionDialog(this, "Can't add DMA requests", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, GuiUtils.getMicroXplorerIcon());
						}		
					}
					else {
						// other combos on DMA Stream and Direction
						setValue(tblparams[req.getCol()], req);
						/*
						 * need to update everything when the stream changes on dependent controllers
						 */


						if (!dma.areControllersIndependent() && req.getCol() == 1) {	
							// Above, setValue applied the column's caption to every selected row.
							// When controllers depend on each other, a flow change can alter what
							// other panels offer, so the whole panel is reloaded; otherwise a
							// refresh is enough.
							update();
							updated = true;
						}
					}
				}
				
				// The reload already refreshed, so only the other paths refresh here.
				if (!updated) {
					refresh();
				}					
			}
		}
	}
	
	/**
	 * Copy all parameters from request to newrequest except streams and directions
	 * @param request 
	 * @param newrequest
	 */
	private void copyParam(UserDMARequest request, UserDMARequest newrequest) {
		// Flow and direction are skipped because they depend on the request itself, and unset
		// values are not copied.
		for (RefParameter param : dma.getAllRefParameters()) {
			if (param.getName().equals(tblparams[1]) || param.getName().equals(tblparams[2])) {
				continue;
			}
			// The value is read by parameter name from the old request and written under the same
			// name to the new one.
			String val = request.getRequestParameterValue(param.getName());
			if (val != null) {
				newrequest.setRequestParameterValue(param.getName(), val);
			}			
		}
	}

	/**
	 * Lists all the possible directions for the request
	 * @param dmaRequest
	 * @return Caption<->true for each possible direction
	 */
	private Map<String, Boolean> getDirections(UserDMARequest dmaRequest) {
		// Maps each direction caption to true; a direction with no caption is stored under a null
		// key.
		String requestId = dmaRequest.getRequestNameId();
		Map<String, Boolean> dirs = new HashMap<String, Boolean>();
		for (String dir : dmaRequest.getParameterPossibleValues(tblparams[2])) {
			dirs.put(getComment(tblparams[2], dir, requestId), Boolean.TRUE);
		}

		return dirs;
	}
	
	/**
	 * Pairs each value the request allows with its caption, in the order the request returns them.
	 */
	private List<ParameterValue> getParameterPossibleValues(UserDMARequest dmaRequest, String paramName) {
		String requestId = dmaRequest.getRequestNameId();
		
		List<ParameterValue> values = new ArrayList<ParameterValue>();
		
		for (String value : dmaRequest.getParameterPossibleValues(paramName)) {
			String comment = getComment(paramName, value, requestId);
			values.add(new ParameterValue(value, comment));
		}
		
		return values;
	}
	
	/**
	 * With more than one choice, the list is filtered against error conditions and reordered to
	 * follow the reference parameter; with zero or one choice it is returned as it is.
	 */
	private List<ParameterValue> getParameterSelectableValues(UserDMARequest dmaRequest, String paramName) {
		List<ParameterValue> parameterValues = getParameterPossibleValues(dmaRequest, paramName);
		
		// A single choice is kept even if its error condition holds.
		if ( parameterValues.size() > 1) {
			
			// take possible values
			RefParameter parameter = dmaRequest.getRequestParameter(paramName);

			// exclude values in error condition
			List<String> sValues = new ArrayList<String>();
			for (ParameterValue parameterValue : parameterValues) {
				sValues.add(parameterValue.getValue());
			}
			// Only values the request allows whose error condition does not hold are kept.
			parameterValues = new ArrayList<ParameterValue>();
			for (RefParameter.ParamValue paramValue : parameter.getPossibleValues()) {

				String condition = paramValue.getErrorCondition();
				String value = paramValue.getValue();
				if (sValues.contains(value) && !dmaRequest.checkErrorCondition(condition)) {
					parameterValues.add(new ParameterValue(value, paramValue.getComment()));
				}
			}
		}
		
		return parameterValues;
	}
	
	/**
	 * Fills the combo with the given captions and selects the one passed; a caption not among them
	 * is appended so it can still be shown.
	 */
	private void updateCombobox(JComboBox combobox, List<ParameterValue> parameterValues, String comment) {
		
		boolean found = false;
		combobox.removeAllItems();
		for (ParameterValue parameterValue : parameterValues) {
			combobox.addItem(parameterValue.getComment());
			if (parameterValue.getComment().equals(comment)) {
				found = true;
			}
		}
		
		// A null caption is never appended, and setSelectedItem(null) then leaves no selection.
		if (!found && comment != null ) {
			combobox.addItem(comment);
		}
		combobox.setSelectedItem(comment);
		
		// No values and no caption means nothing can be chosen, so the combo is disabled; the
		// memory width combo also explains that the selected peripheral widths share no common
		// value.
		if (parameterValues.isEmpty() && comment == null) {
			
			combobox.setEnabled(false);
			if (combobox.getName().equals(Label_DataWidthCte + Label_MemoryCte)) {
				combobox.setToolTipText("There is no common value for PERIPHERAL data width. There is therefore " +
						"no possible value for MEMORY data width.");
			}
		}
	}
	/**
	 * Simple equality using null and equals method
	 * @param value1
	 * @param value2
	 * @return true when value1 and value2 are equal
	 */
	private boolean sameValues(String value1, String value2) {
		// Null-aware equality: two nulls are equal, and null never equals a non-null value.
		if (value2 == null)
			return (value1 == null);
		else
			return (value2.equals(value1));
	}
	
	/**
	 * With several rows selected, looks for the first selected request that records a wrong FIFO
	 * threshold, turns the combo red if that value is the one shown, sets the matching tooltip,
	 * and stops there.
	 */
	private void updateFifoThresholdSelectedValue() {
		
		String fifoThresholdSize = (String)jComboBoxThreshold.getSelectedItem();
		int[] selectedRows = jTableDmaRequests.getSelectedRows();
		UserDMARequest request = null;
		boolean bError = false;

		for (int i = 0; i < selectedRows.length; i++) {
			int selectedRow = selectedRows[i];

			if (selectedRow >= 0 && selectedRow < dmaRequests.size()) {
				request = dmaRequests.get(selectedRow);
			} 

			if (request != null) {
				Map<String, String> wrongParamValueMap = request.getWrongValues(); 
				if (wrongParamValueMap != null) {
					Set<String> wrongParameters = wrongParamValueMap.keySet();

					for (String wrongParameter : wrongParameters) {
						if (wrongParameter.equals("FIFOThreshold")) {
							String wrongValue = wrongParamValueMap.get(wrongParameter);
							// The tooltip is set even when the wrong value is not the one
							// displayed.
							if (wrongValue.equals(fifoThresholdSize)) {
								jComboBoxThreshold.setForeground(Color.RED);
							}

							if (wrongValue.equals("Three Quarters Full")) {
							jComboBoxThreshold.setToolTipText("Incorrect FIFO threshold for chosen memory data width and burst size or peripheral data width and burst size");

							} else {

							jComboBoxThreshold.setToolTipText("Incorrect FIFO threshold for chosen memory data width and burst size");
							}

							bError = true;
							break;
						}
					}

					if (bError) {
						break;
					}
				}
			}
		}
		
	}
	
	/**
	 * Same scan as updateFifoThresholdSelectedValue for the burst parameter given; the combo is
	 * found through parameterComponentMap, so only FIFO controllers may call this.
	 */
	private void updateBurstSelectedValue(String burstSizeParam) {
		JComboBox<String> jComboBoxBurstSize = (JComboBox<String>) parameterComponentMap.get(burstSizeParam);
		String burstSize = (String)jComboBoxBurstSize.getSelectedItem();
		int[] selectedRows = jTableDmaRequests.getSelectedRows();
		UserDMARequest request = null;
		boolean bError = false;
		
		for (int i = 0; i < selectedRows.length; i++) {
			int selectedRow = selectedRows[i];

			if (selectedRow >= 0 && selectedRow < dmaRequests.size()) {
				request = dmaRequests.get(selectedRow);
			} 

			if (request != null) {
				Map<String, String> wrongParamValueMap = request.getWrongValues(); 
				if (wrongParamValueMap != null) {
					Set<String> wrongParameters = wrongParamValueMap.keySet();

					for (String wrongParameter : wrongParameters) {
						if (wrongParameter.equals(burstSizeParam)) {
							String wrongValue = wrongParamValueMap.get(wrongParameter);
							if (wrongValue.equals(burstSize)) {
								jComboBoxBurstSize.setForeground(Color.RED);
							}

							if (burstSizeParam.equals("PeriphBurst"))
								jComboBoxBurstSize.setToolTipText("Incorrect peripheral burst size for chosen peripheral data width");
							else 
								jComboBoxBurstSize.setToolTipText("Incorrect memory burst size for chosen memory data width");
							bError = true;
							break;
						}
					}

					if (bError) {
						break;
					}
				}
			}
		}
	}
	
	/**
	 * When several rows are selected, merges their settings into one view. For each parameter, the
	 * selectable values common to all rows are kept, the shared value is shown only when every row
	 * has it, and a check box is disabled when any row has fewer than two choices.
	 */
	private void handleMultipleRowSelection() {
		
		int[] selectedRows = jTableDmaRequests.getSelectedRows();
		
		if (selectedRows.length > 1) {

			// Summary flags for FIFO and memory-to-memory state, accumulated over all parameters
			// and rows.
			boolean bOneFifoDisabled = false;
			boolean bOneFifoEnabled = false;
			boolean bAllMemToMem = true;
			boolean bSamePeriphDataSize = false;
			
			for (String param : dmaParameters) {
				
				// we start with first row selected
				UserDMARequest request = dmaRequests.get(selectedRows[0]);
				// bSeveralValues turns false once any row has fewer than two choices, and
				// bSameValue once any row's value differs from the first row's.
				boolean bSeveralValues = true; // mode, increment, data width
				boolean bSameValue = true;
				boolean bOnlyOneValue = false;
				
				// With the FIFO off the memory width is tied to the peripheral width, so only its
				// current value counts as a choice.
				if(dma.hasFifo()) {
					if (request.isFifoEnabled()) {
						bOneFifoEnabled = true;
						bOnlyOneValue = false;
					} else {
						bOneFifoDisabled = true;
						if (param.equals("MemDataAlignment")) {
							bOnlyOneValue = true;
						}
					}
				}
				
				if (!request.isMemoryToMemoryTransfer()) {
					bAllMemToMem = false;
				}
				
				// An unset value counts as the controller default.
				String value = dma.getDMARequestParameterValue(request, param);
				if (value == null) {
					value = dma.getLastRefParameter(param).getDefaultValue();
				}
				
				String comment = getComment(param, value, request.getRequestNameId());
				ParameterValue pvValue = new ParameterValue(value, comment);

				List<ParameterValue> pvValues;
				// The row's own value is always among its choices, even when it falls outside the
				// filtered list.
				if (bOnlyOneValue) {
					pvValues = new ArrayList<ParameterValue>();
					pvValues.add(pvValue);
				} else {
					pvValues = getParameterSelectableValues(request, param);
				}
				
				if (!pvValues.contains(pvValue)) {
					pvValues.add(pvValue);
				}
				
				// Fewer than two choices means the parameter cannot be changed for this row.
				if (pvValues.size() < 2) {
					bSeveralValues = false; // mode cannot be changed !
				}
				
				// for each additional row to check 
				List<ParameterValue> pvCommonValues = new ArrayList<DmaPanel.ParameterValue>(pvValues);
				
				// pvValues stays the first row's list; each further row removes from
				// pvCommonValues the values it lacks, so what remains is the intersection.
				for (int i = 1; i < selectedRows.length; i++) {
					
					request = dmaRequests.get(selectedRows[i]);
					
					if(dma.hasFifo()) {
						
						if (request.isFifoEnabled()) {
							bOneFifoEnabled = true;
							bOnlyOneValue = false;
						} else {
							bOneFifoDisabled = true;
							if (param.equals("MemDataAlignment")) {
								bOnlyOneValue = true;
							}
						}
					}
					
					// handle same value
					if (!request.isMemoryToMemoryTransfer()) {
						bAllMemToMem = false;
					}
					
					String otherValue = dma.getDMARequestParameterValue(request, param);
					if (otherValue == null) {
						otherValue = dma.getLastRefParameter(param).getDefaultValue();
					}
					
					String otherComment = getComment(param, otherValue, request.getRequestNameId());
					ParameterValue pvOtherValue = new ParameterValue(otherValue, otherComment);
					
					List<ParameterValue> pvOtherValues;
					if (bOnlyOneValue) {
						pvOtherValues = new ArrayList<ParameterValue>();
						pvOtherValues.add(pvOtherValue);
					} else {
						pvOtherValues = getParameterSelectableValues(request, param);
					}
					
					
					if (!pvOtherValues.contains(pvOtherValue)) {
						pvOtherValues.add(pvOtherValue);
					}
					
					// update of the values (comment !) not in other values
					for (ParameterValue currentValue : pvValues) {

						// ParameterValue.equals compares both value and caption, so a value counts
						// as common only when its caption matches too.
						if (!pvOtherValues.contains(currentValue)) {
							pvCommonValues.remove(currentValue);
						}
						
					}					
					
					// handle multiple values
					if (pvOtherValues.size() < 2) {
						// A single row with only one choice is enough to mark the parameter fixed.
						bSeveralValues = false;
					}
					
					// handle same value
					if (!sameValues(value, otherValue)) {
						// Values are compared raw, not by caption.
						bSameValue = false;
					}
				}
				
				// The peripheral width result is kept to decide later whether the memory width can
				// still be shown.
				if (param.equals("PeriphDataAlignment")) {
					bSamePeriphDataSize = bSameValue;
				}
				
				JComponent component = parameterComponentMap.get(param);
				
				// Combo: rebuilt only if it currently holds more items than the common set,
				// showing the shared caption or nothing; otherwise it only loses its selection
				// when rows differ.
				if (component instanceof JComboBox) {
					JComboBox combobox = (JComboBox)component;
					if (combobox.getItemCount() > pvCommonValues.size()) {
						updateCombobox(combobox, pvCommonValues, bSameValue ? comment : null);
					} else if (!bSameValue) {
						combobox.setSelectedItem(null);
					}
				} else {
					// Check box: unchecked when rows differ and disabled when any row cannot
					// change the value.
					JCheckBox checkbox = (JCheckBox)component;
					if (!bSameValue) {
						checkbox.setSelected(false);
					}
					if (!bSeveralValues) {
						checkbox.setEnabled(false);
					}
				}
			}
			
			// handle specific fifo aspects
			if (dma.hasFifo()) {

				// If any selected row has its FIFO off, the threshold and burst controls are
				// disabled and cleared for the whole selection.
				if (bOneFifoDisabled) {
					parameterComponentMap.get("FIFOThreshold").setEnabled(false);
					parameterComponentMap.get("MemBurst").setEnabled(false);
					parameterComponentMap.get("PeriphBurst").setEnabled(false);
					((JComboBox) parameterComponentMap.get("FIFOThreshold")).setSelectedItem(null);
					((JComboBox) parameterComponentMap.get("MemBurst")).setSelectedItem(null);
					((JComboBox) parameterComponentMap.get("PeriphBurst")).setSelectedItem(null);
					jLabelThreshold.setEnabled(false);
					jLabelBurstSize.setEnabled(false);

					// Rows with different peripheral widths leave no common memory width, so that
					// combo is emptied and disabled.
					if (!bSamePeriphDataSize) {
						updateCombobox(jComboBoxDataWidthMemory, new ArrayList<DmaPanel.ParameterValue>(), null);
					}
				}

				// If any row uses the FIFO, wrong threshold and burst values are shown in red.
				if (bOneFifoEnabled) {
					updateFifoThresholdSelectedValue();
					updateBurstSelectedValue("MemBurst");
					updateBurstSelectedValue("PeriphBurst");
				}
				
				// Captions return to peripheral and memory unless every selected row is
				// memory-to-memory.
				if (!bAllMemToMem) {
					jLabelPeripheral.setText(Label_PeripheralCte);
					jLabelMemory.setText(Label_MemoryCte);
				}
			}
		}
	}
	
	/**
	 * Every change of the table row selection redraws the settings.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		refresh();
	}
	
	/**
	 * A memory-to-memory panel neither restores a snapshot nor touches the modified flag.
	 */
	public void cancel() {
		if (!m2m) {
			dma.restoreConfiguration(previousdmaRequests);
			// The main panel's modified flag is cleared only if it was clear when this panel was
			// built.
			if (!initiallyModified)
				STM32CubeMX.getIMainFrame().getMainPanel().resetModified();
		}
	}


	/**
	 * Accepted edits become the new point that cancel() returns to.
	 */
	public void apply() {
		if (!m2m) {
            previousdmaRequests = dma.storeConfiguration(ipname);
		}
			

	}


	/**
	 * Starts a new list rather than clearing the old one, then removes every table row with its
	 * editor before reloading from the service.
	 */
	public void update() {
		dmaRequests = new ArrayList<UserDMARequest>();
		DefaultTableModel model = (DefaultTableModel) jTableDmaRequests.getModel();

		// remove all rows in table 
		while(model.getRowCount() > 0) {
			// The open editor is removed before its row, so no cell editor is left pointing at a
			// deleted row.
			jTableDmaRequests.removeEditor();
			model.removeRow(0);
			rowEditor.deleteRow(0);
		}

		// and reload based on current references
		updateDMAs(ipname);

		// Redraws the settings and the rows just reloaded.
		refresh();
	}

	/**
	 * Lists all the possible streams for the request
	 * @param dmaRequest
	 * @return Caption<->availability of each stream
	 */
	private Map<String, Boolean> getFlows(UserDMARequest dmaRequest) {
		// Turns the service's flow names into captions while keeping each flow's availability
		// flag.
		Map<String, Boolean> dmaFlows = dmaRequest.getDMAFlows(panelId);
		HashMap<String, Boolean> flows = new HashMap<String, Boolean>();
		for (String flow : dmaFlows.keySet()) {
			flows.put(getComment(tblparams[1], flow, dmaRequest.getRequestNameId()), dmaFlows.get(flow));
		}
		return flows;
	}

	private Dimension lastSize = new Dimension(0, 0);

	/**
	 * List all the keys linked to the specified value
	 * @param map
	 * @param value Searched value
	 * @return List<String> List of matching keys
	 */
	private List<String> getKeys(Map<String, String> map, String value) {
		// Returns every key whose value equals the given one; map values must not be null.
		List<String> keys = new ArrayList<String>(); 
		for (String key : map.keySet()) {
			if (map.get(key).equals(value)) {
				keys.add(key);
			}
		}
		return keys;
	}
	
	// AncestorListener(s)
	@Override
	public void ancestorAdded(AncestorEvent event) {
		// Runs each time the panel gets a new ancestor until its direct parent is a JTabbedPane.
		// From then on it listens to that pane's tab changes instead and reloads at once.
		Container c = getParent();
		if (c instanceof JTabbedPane) {
			removeAncestorListener(this);
			((JTabbedPane) c).addChangeListener(this);
			update();
		}
	}

	@Override
	public void ancestorRemoved(AncestorEvent event) {
	}
	
	@Override
	public void ancestorMoved(AncestorEvent event) {
	}

	// ChangeListener
	@Override
	public void stateChanged(ChangeEvent e) {
		// Any tab change in the parent pane reloads this panel, but only while it is showing.
		if (isShowing()) {
			update();
		}
	}

	/**
	 * @return the panelId
	 */
	protected String getPanelId() {
		return panelId;
	}

	/**
	 * Parameter value and comment wrapper 
	 */
	public class ParameterValue {
		/**
		 * Pairs a stored value with its caption; equals compares both fields and is used by
		 * List.contains and List.remove in handleMultipleRowSelection.
		 */
		private String value = "";
		private String comment = "";
		
		public ParameterValue(String name, String text) {
			value = name;
			comment = text;
		}
		
		protected String getValue() {
			return value;
		}
		
		protected String getComment() {
			return comment;
		}
		
		/**
		 * Both fields must be non-null for equals to work.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof ParameterValue) {
				ParameterValue pv = (ParameterValue)o;
				return (pv.value.equals(value) && pv.comment.equals(comment));
			}
			else {
				return false;
			}
		}
	}
	
	/**
	 * List renderer for the threshold and burst combos. The id passed in tells which parameter's
	 * wrong values this combo should show in red.
	 */
	class ComboBoxRenderer extends DefaultListCellRenderer {

		String comboxBoxId = "";
		
		public ComboBoxRenderer(String id) {
			comboxBoxId = id;
			setOpaque(true);			
		}
		/**
		 * Paints with the default colours first, then checks each selected request: if the item
		 * text is a recorded wrong value for this combo's parameter, the background turns red and
		 * the list tooltip explains why.
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			String text = ( value == null ) ? "" :
				value.toString();
			
			if ( isSelected ) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
				list.setToolTipText(null);
				
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
				
			}
			
			// dmaRequest keeps the last valid request found, so a later row outside the list
			// reuses the previous one.
			UserDMARequest dmaRequest = null;
			int[] selectedRows = jTableDmaRequests.getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++) {
				int iSelected =  selectedRows[i];

				if (iSelected >= 0 && iSelected < dmaRequests.size())
				{
					dmaRequest = dmaRequests.get(iSelected);
				} 
			
				// Empty texts are skipped, so a null item is never matched against wrong values.
				if (dmaRequest != null && !text.isEmpty()) {
					Map<String, String> wrongValues =  dmaRequest.getWrongValues();
					// The same text may be wrong for several parameters; getKeys lists them all,
					// and only the one that belongs to this combo counts.
					if (wrongValues != null && wrongValues.containsValue(text)) {
						boolean error = false;
						List<String> wrongParameters =  getKeys(wrongValues, text);
						for (String wrongParameter : wrongParameters) {
							if (wrongParameter.equals("FIFOThreshold") && comboxBoxId.equals("jComboBoxThreshold")) {
								if (text.equals("Three Quarters Full")) {
									list.setToolTipText("Incorrect FIFO threshold for chosen memory data width and burst size or peripheral data width and burst size");

								} else {
									list.setToolTipText("Incorrect FIFO threshold for chosen memory data width and burst size");
								}
								error = true;
								break;
							} else if (wrongParameter.equals("MemBurst") && comboxBoxId.equals("jComboBoxBurstSizeMemory")) {
								list.setToolTipText("Incorrect memory burst size for chosen memory data width");
								error = true;
								break;
								
							} else if (wrongParameter.equals("PeriphBurst") && comboxBoxId.equals("jComboBoxBurstSizePeripheral")) {
								list.setToolTipText("Incorrect peripheral burst size for chosen peripheral data width");
								error = true;
								break;
							}
						}
						
						// Red background with the list's normal foreground, even on the selected
						// item.
						if (error ) {
							setBackground(Color.RED);
							setForeground(list.getForeground());
						}
					}
				}
			}
			
			setFont(list.getFont());
			setText(text);
			return this;
		}
	}
}
