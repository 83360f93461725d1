/*
 * Tests the DMA plug-in by driving its Swing dialog and checking both the widgets and the
 * DMAService model behind them. Each test calls open, which loads an MCU description and builds
 * the plug-in view inside a fresh JDialog; it can be called again within a test to start over.
 * Helpers find buttons, table cells and setting combos with a recursive component search. The add
 * helper clicks Add and then picks a request in the new row through pick, which selects the row
 * first. closeNextDialog must be started before the action that shows a message dialog.
 */
package com.st.microxplorer.plugins.ip.dma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.DMAService;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.UserDMARequest;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;
import com.st.microxplorer.plugins.ipmanager.util.ImageHelper;
import com.st.microxplorer.util.ActionDoneListener;
import com.st.microxplorer.util.CommonComponent;
import com.st.microxplorer.util.CommonComponentProvider;
import com.st.microxplorer.util.EachRowEditor;
import com.st.microxplorer.util.SelectComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the DMA plug-in as the host joins it: the dialog's tabs, their tables and settings, and the
 * DMA Settings of a peripheral
 */
public class DmaTest {
	/**
	 * All four fields are replaced by every call to open, so after a second open they refer only
	 * to the newest dialog and model.
	 */
	private DMAService dma;
	private Dma plugin;
	private JDialog dialog;
	private DmaTabbedPanel ui;

	/**
	 * Load an MCU description and build the DMA dialog, as the host does
	 */
	private void open(String description) throws IOException {
		dma = DMAService.load(description);
		IpPluginManagement.registerViewForDebug(Dma.class, "DMA.*");
		dialog = new JDialog();
		// The dialog is handed to createView before the view's UI is added to it, in the same
		// order MainPanel.actionPerformed uses.
		plugin = (Dma) IpPluginManagement.createView(dma, dialog);
		ui = (DmaTabbedPanel) plugin.getUI();
		dialog.add(ui);
	}

	@After
	public void close() {
		// Only the dialog from the last open call is disposed here; dialogs from earlier open
		// calls in the same test are left as their test left them.
		if (dialog != null) {
			dialog.dispose();
		}
	}

	/**
	 * Searches depth first and returns the first component of the type whose name matches, or
	 * whose button text matches for an AbstractButton. A null name matches any component of the
	 * type. The result is null when nothing matches, and the channel test asserts on that null. A
	 * JDialog's direct child is its root pane, so the recursion also reaches the dialog's content.
	 */
	private static <T extends Component> T find(Container container, Class<T> type, String name) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && (name == null || name.equals(component.getName())
					|| (component instanceof AbstractButton && name.equals(((AbstractButton) component).getText())))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private JTabbedPane tabs() {
		// The first JTabbedPane in search order is taken to be the dialog's controller tabs.
		return find(ui, JTabbedPane.class, null);
	}

	/**
	 * Select a tab of the dialog
	 */
	private DmaPanel tab(String title) {
		// The title must be one of the tab titles; the selected component is then cast to
		// DmaPanel.
		tabs().setSelectedIndex(tabs().indexOfTab(title));
		return (DmaPanel) tabs().getSelectedComponent();
	}

	private static JTable table(DmaPanel panel) {
		return find(panel, JTable.class, null);
	}

	private static SelectComboBox cell(DmaPanel panel, int row, int col) {
		// The cast assumes the cell's editor is an EachRowEditor, which holds a separate combo for
		// each cell.
		return ((EachRowEditor) table(panel).getCellEditor(row, col)).getCombo(row, col);
	}

	private static void click(Container container, String text) {
		find(container, JButton.class, text).doClick();
	}

	/**
	 * JComboBox.class is a raw type, so the cast to JComboBox<String> is unchecked.
	 */
	@SuppressWarnings("unchecked")
	private static JComboBox<String> combo(DmaPanel panel, String name) {
		return find(panel, JComboBox.class, name);
	}

	/**
	 * Pick an item in a cell's combo, after selecting its row as a click on the cell does
	 */
	private static void pick(DmaPanel panel, int row, int col, String item) {
		// The row is selected before the combo changes, in the same order a real click on the cell
		// would produce.
		table(panel).setRowSelectionInterval(row, row);
		cell(panel, row, col).setSelectedItem(item);
	}

	/**
	 * Add a request: Add, then its pick in the new row
	 * @return the row
	 */
	private static int add(DmaPanel panel, String request) {
		click(panel, "Add");
		// This assumes Add appends its row at the end of the table.
		int row = table(panel).getRowCount() - 1;
		pick(panel, row, 0, request);
		return row;
	}

	/**
	 * Open the dialog on streams and add USART1_RX on its DMA2 tab, with the FIFO on
	 */
	private DmaPanel usart1RxWithFifo() throws IOException {
		// "streams" names streams.properties, which DMAService.load reads from beside DMAService.
		open("streams");
		DmaPanel panel = tab("DMA2");
		add(panel, "USART1_RX");
		find(panel, JCheckBox.class, "Use Fifo").doClick();
		return panel;
	}

	private static List<Object> row(DmaPanel panel, int row) {
		List<Object> cells = new ArrayList<Object>();
		// The four columns are the request, its stream or channel, its direction and its priority,
		// as the expected row lists in the tests show.
		for (int col = 0; col < 4; col++) {
			cells.add(table(panel).getValueAt(row, col));
		}
		return cells;
	}

	private static List<String> items(JComboBox<String> combo) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < combo.getItemCount(); i++) {
			items.add(combo.getItemAt(i));
		}
		return items;
	}

	private IP peripheral(String name) {
		// Linear search by instance name; it returns null when no peripheral has that name.
		for (IP ip : dma.getPeripherals()) {
			if (ip.getInstanceName().equals(name)) {
				return ip;
			}
		}
		return null;
	}

	private UserDMARequest request(String name) {
		// Returns the first user request with that name, or null, which tests use to check that a
		// request is absent.
		for (UserDMARequest request : dma.getUserRequests()) {
			if (request.getRequestName().equals(name)) {
				return request;
			}
		}
		return null;
	}

	/**
	 * Close, from a timer, the modal dialog that the next action opens
	 * @return its message, once it closed
	 */
	private static Object[] closeNextDialog() {
		// A one-element array lets the listener hand the message back; the caller reads it only
		// after the action that showed the dialog has returned.
		final Object[] message = new Object[1];
		// The timer fires every 100 ms on the event thread, which keeps dispatching events while a
		// modal dialog is open. It stops at the first showing JDialog that contains a JOptionPane.
		final Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			for (Window window : Window.getWindows()) {
				JOptionPane pane = (window instanceof JDialog && window.isShowing()) ? find((JDialog) window, JOptionPane.class, null) : null;
				if (pane != null) {
					message[0] = pane.getMessage();
					window.dispose();
					timer.stop();
				}
			}
		});
		timer.start();
		return message;
	}

	private static Color background(JComboBox<String> combo, String item) {
		// Asks the combo's renderer for the item as drawn at index 0, unselected and unfocused, in
		// a throwaway JList, and reads its background colour.
		return combo.getRenderer().getListCellRendererComponent(new JList<String>(), item, 0, false, false).getBackground();
	}

	@Test
	public void dialogHasATabPerControllerAndMemToMem() throws IOException {
		open("streams");
		// Three tabs: one for each controller of the streams description, plus the
		// memory-to-memory tab.
		assertEquals(3, tabs().getTabCount());
		assertEquals("DMA1", tabs().getTitleAt(0));
		assertEquals("DMA2", tabs().getTitleAt(1));
		assertEquals("MemToMem", tabs().getTitleAt(2));
		for (int i = 0; i < 3; i++) {
			assertSame(ImageHelper.getOkIcon("16x16"), tabs().getIconAt(i));
		}
		for (String button : new String[] {"Apply", "Ok", "Cancel"}) {
			assertNotNull(find(ui, JButton.class, button));
		}
	}

	@Test
	public void addMapsTheRequestOnAFreeStream() throws IOException {
		open("streams");
		DmaPanel panel = tab("DMA2");
		int row = add(panel, "USART1_RX");
		// addRequest tries the request's flows in description order and keeps the first one that
		// can be mapped; for USART1_RX on DMA2 that is Stream 2.
		assertEquals("DMA2_Stream2", request("USART1_RX").getFlowName());
		assertEquals(Arrays.asList("USART1_RX", "DMA2 Stream 2", "Peripheral To Memory", "Low"), row(panel, row));
	}

	@Test
	public void addPicksTheLastRequestAtOnceAndFailsWhenNoneIsLeft() throws IOException {
		open("streams");
		DmaPanel panel = tab("DMA1");
		add(panel, "USART2_RX");
		// With USART2_RX added, USART2_TX is the only request left on DMA1, so Add maps it at once
		// with no pick.
		click(panel, "Add");
		assertEquals("DMA1_Stream6", request("USART2_TX").getFlowName());
		assertEquals("USART2_TX", table(panel).getValueAt(1, 0));

		// The timer is started before the third Add, whose message dialog it closes; that Add
		// leaves the table at 2 rows.
		Object[] message = closeNextDialog();
		click(panel, "Add");
		assertEquals("No available DMA requests for configured peripherals", message[0]);
		assertEquals(2, table(panel).getRowCount());
	}

	@Test
	public void tableChangesStreamPriorityAndDirectionButNotToATakenStream() throws IOException {
		open("streams");
		DmaPanel panel = tab("DMA2");
		add(panel, "USART1_RX");
		int row = add(panel, "SPI1_RX");
		assertEquals("DMA2_Stream0", request("SPI1_RX").getFlowName());
		// Stream 2 is held by USART1_RX, so picking it for SPI1_RX leaves SPI1_RX on Stream 0.
		pick(panel, row, 1, "DMA2 Stream 2");
		assertEquals("DMA2_Stream0", request("SPI1_RX").getFlowName());

		pick(panel, 0, 1, "DMA2 Stream 5");
		pick(panel, 0, 3, "High");
		assertEquals("DMA2_Stream5", request("USART1_RX").getFlowName());
		assertEquals("DMA_PRIORITY_HIGH", request("USART1_RX").getRequestParameterValue("Priority"));
		assertEquals(Arrays.asList("USART1_RX", "DMA2 Stream 5", "Peripheral To Memory", "High"), row(panel, 0));

		row = add(panel, "SDIO");
		assertEquals(Arrays.asList("SDIO", "DMA2 Stream 3", "Peripheral To Memory", "Low"), row(panel, row));
		// SDIO's direction cell offers two directions, unlike the fixed direction of the USART
		// row.
		assertEquals(Arrays.asList("Memory To Peripheral", "Peripheral To Memory"), items(cell(panel, row, 2)));
		pick(panel, row, 2, "Memory To Peripheral");
		assertEquals("Memory To Peripheral", table(panel).getValueAt(row, 2));
		assertEquals("DMA_MEMORY_TO_PERIPH", request("SDIO").getRequestParameterValue("Direction"));
	}

	@Test
	public void settingsOfTheSelectedRequest() throws IOException {
		open("streams");
		DmaPanel panel = tab("DMA2");
		add(panel, "USART1_RX");
		UserDMARequest request = request("USART1_RX");
		combo(panel, "Mode").setSelectedItem("Circular");
		find(panel, JCheckBox.class, "Increment AddressPeripheral").doClick();
		// Each checkbox click toggles its setting, so peripheral increment ends up enabled and
		// memory increment disabled, as the asserts below expect.
		find(panel, JCheckBox.class, "Increment AddressMemory").doClick();
		combo(panel, "Data WidthPeripheral").setSelectedItem("Half Word");
		// With the FIFO still off, setting the peripheral data width also sets the memory width to
		// the same value.
		assertEquals("DMA_MDATAALIGN_HALFWORD", request.getRequestParameterValue("MemDataAlignment"));
		find(panel, JCheckBox.class, "Use Fifo").doClick();
		// Once the FIFO is on, the memory width is set on its own and can differ from the
		// peripheral width.
		combo(panel, "Data WidthMemory").setSelectedItem("Byte");
		combo(panel, "Threshold").setSelectedItem("Half Full");
		combo(panel, "Burst SizeMemory").setSelectedItem("4 Increment");
		combo(panel, "Burst SizePeripheral").setSelectedItem("4 Increment");
		assertEquals("DMA_CIRCULAR", request.getRequestParameterValue("Mode"));
		assertEquals("DMA_PINC_ENABLE", request.getRequestParameterValue("PeriphInc"));
		assertEquals("DMA_MINC_DISABLE", request.getRequestParameterValue("MemInc"));
		assertEquals("DMA_PDATAALIGN_HALFWORD", request.getRequestParameterValue("PeriphDataAlignment"));
		assertEquals("DMA_MDATAALIGN_BYTE", request.getRequestParameterValue("MemDataAlignment"));
		assertEquals("DMA_FIFOMODE_ENABLE", request.getRequestParameterValue("FIFOMode"));
		assertEquals("DMA_FIFO_THRESHOLD_HALFFULL", request.getRequestParameterValue("FIFOThreshold"));
		assertEquals("DMA_MBURST_INC4", request.getRequestParameterValue("MemBurst"));
		assertEquals("DMA_PBURST_INC4", request.getRequestParameterValue("PeriphBurst"));
		assertTrue(request.getWrongValues().isEmpty());
	}

	@Test
	public void wrongBurstAndThresholdAreShownAndRecorded() throws IOException {
		DmaPanel panel = usart1RxWithFifo();
		combo(panel, "Burst SizeMemory").setSelectedItem("16 Increment");
		assertTrue(request("USART1_RX").getWrongValues().isEmpty());
		// A burst of 16 with Byte memory width records no wrong value; switching to Word makes the
		// same burst wrong. The wrong value is recorded under its caption, shown in red, and marks
		// only the DMA2 tab and the plug-in state.
		combo(panel, "Data WidthMemory").setSelectedItem("Word");
		assertEquals("16 Increment", request("USART1_RX").getWrongValue("MemBurst"));
		assertEquals(Color.RED, combo(panel, "Burst SizeMemory").getForeground());
		assertEquals(Color.RED, background(combo(panel, "Burst SizeMemory"), "16 Increment"));
		assertSame(ImageHelper.getErrorIcon("16x16"), tabs().getIconAt(1));
		assertSame(ImageHelper.getOkIcon("16x16"), tabs().getIconAt(0));
		assertEquals("Error", plugin.getConfigurationState());
	}

	@Test
	public void aSettingAppliesToEverySelectedRequest() throws IOException {
		open("streams");
		DmaPanel panel = tab("DMA2");
		add(panel, "USART1_RX");
		add(panel, "USART1_TX");
		// With both rows selected, a single Mode change is written to both requests.
		table(panel).setRowSelectionInterval(0, 1);
		combo(panel, "Mode").setSelectedItem("Circular");
		assertEquals("DMA_CIRCULAR", request("USART1_RX").getRequestParameterValue("Mode"));
		assertEquals("DMA_CIRCULAR", request("USART1_TX").getRequestParameterValue("Mode"));
	}

	@Test
	public void deleteRemovesTheSelectedRows() throws IOException {
		open("streams");
		DmaPanel panel = tab("DMA2");
		add(panel, "USART1_RX");
		add(panel, "USART1_TX");
		add(panel, "ADC1");
		// Rows 0 and 1 are deleted from the table and from the model, and ADC1 stays.
		table(panel).setRowSelectionInterval(0, 1);
		click(panel, "Delete");
		assertEquals(1, table(panel).getRowCount());
		assertEquals("ADC1", table(panel).getValueAt(0, 0));
		assertEquals(1, dma.getUserRequests().size());
		assertNotNull(request("ADC1"));
	}

	@Test
	public void memToMemIsNormalWithFifo() throws IOException {
		open("streams");
		DmaPanel panel = tab("MemToMem");
		add(panel, "MEMTOMEM");
		UserDMARequest request = request("MEMTOMEM");
		assertEquals("DMA2_Stream0", request.getFlowName());
		assertEquals("DMA_NORMAL", request.getRequestParameterValue("Mode"));
		assertTrue(request.isFifoEnabled());
		// On the memory-to-memory tab the Mode combo offers only Normal, and the FIFO starts
		// enabled.
		assertEquals(Arrays.asList("Normal"), items(combo(panel, "Mode")));
	}

	@Test
	public void cancelAndClosingGiveBackTheLastApplyAndOkKeeps() throws IOException {
		open("streams");
		DmaPanel panel = tab("DMA2");
		add(panel, "USART1_RX");
		// Apply stores a snapshot, and Cancel puts it back through
		// DMAService.restoreConfiguration, so USART1_TX is dropped.
		click(ui, "Apply");
		add(panel, "USART1_TX");
		click(ui, "Cancel");
		assertNotNull(request("USART1_RX"));
		assertNull(request("USART1_TX"));
		assertFalse(dialog.isDisplayable());

		open("streams");
		panel = tab("DMA2");
		add(panel, "USART1_RX");
		// Closing the window behaves like Cancel; with nothing applied since the dialog opened, no
		// requests are left.
		dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		assertTrue(dma.getUserRequests().isEmpty());

		open("streams");
		panel = tab("DMA2");
		add(panel, "USART1_RX");
		click(ui, "Ok");
		assertNotNull(request("USART1_RX"));
		assertFalse(dialog.isDisplayable());
		// the same dialog shown again and cancelled returns to what Ok left
		click(ui, "Cancel");
		assertNotNull(request("USART1_RX"));
	}

	@Test
	public void configurationState() throws IOException {
		open("streams");
		assertEquals("NOT_CONFIGURED", plugin.getConfigurationState());
		add(tab("DMA1"), "USART2_TX");
		assertEquals("CONFIGURED", plugin.getConfigurationState());
	}

	@Test
	public void dmaSettingsOfAPeripheral() throws IOException {
		open("streams");
		IP usart1 = peripheral("USART1");
		IP rtc = peripheral("RTC");
		// The provider is looked up under "DMA". Its panel for USART1 offers only that
		// peripheral's requests after a "Select" placeholder.
		CommonComponentProvider provider = CommonComponent.getProvider("DMA");
		DmaPanel panel = (DmaPanel) provider.getCommonComponent(usart1);
		click(panel, "Add");
		assertEquals(Arrays.asList("Select", "USART1_RX", "USART1_TX"), items(cell(panel, 0, 0)));
		pick(panel, 0, 0, "USART1_RX");
		assertEquals("DMA2_Stream2", request("USART1_RX").getFlowName());
		// These calls are the ones MainPanel makes: its Apply and Ok buttons send APPLY, Cancel
		// sends CANCEL, and reopening a kept dialog sends UPDATE, which brings the table back to
		// one row.
		provider.getActionDoneListener().done(ActionDoneListener.APPLY, usart1);
		add(panel, "USART1_TX");
		provider.getActionDoneListener().done(ActionDoneListener.CANCEL, usart1);
		assertNull(request("USART1_TX"));
		provider.getActionDoneListener().done(ActionDoneListener.UPDATE, usart1);
		assertEquals(1, table(panel).getRowCount());
		assertEquals("CONFIGURED", provider.getCommonComponentState(usart1));
		// The panel fires its own property changes, and MainPanel listens on it for
		// TAB_STATUS_CHANGED.
		assertSame(panel, provider.getCommonComponentPropertyChangeFirer(usart1));
		// RTC has no DMA request, so no panel is built for it.
		assertFalse(provider.isCommonComponentSupported(rtc));
		assertNull(provider.getCommonComponent(rtc));
	}

	@Test
	public void channelsHaveNoFifo() throws IOException {
		open("channels");
		// The channels description has a single controller, so there are two tabs. It has no
		// FIFOMode parameter, so no FIFO widgets are shown and the column is titled Channel.
		assertEquals(2, tabs().getTabCount());
		assertEquals("DMA1", tabs().getTitleAt(0));
		assertEquals("MemToMem", tabs().getTitleAt(1));
		DmaPanel panel = tab("DMA1");
		assertNull(find(panel, JCheckBox.class, "Use Fifo"));
		assertNull(combo(panel, "Threshold"));
		assertEquals("Channel", table(panel).getColumnName(1));
		int row = add(panel, "USART1_TX");
		assertEquals("DMA1_Channel4", request("USART1_TX").getFlowName());
		combo(panel, "Data WidthPeripheral").setSelectedItem("Word");
		assertEquals("DMA_PDATAALIGN_WORD", request("USART1_TX").getRequestParameterValue("PeriphDataAlignment"));
		assertEquals("DMA1 Channel 4", table(panel).getValueAt(row, 1));
	}

	@Test
	public void thresholdListShowsAllCaptionsAndTheWrongOneInRed() throws IOException {
		DmaPanel panel = usart1RxWithFifo();
		combo(panel, "Burst SizeMemory").setSelectedItem("16 Increment");
		combo(panel, "Data WidthMemory").setSelectedItem("Word");
		assertEquals("Full", request("USART1_RX").getWrongValue("FIFOThreshold"));
		JComboBox<String> threshold = combo(panel, "Threshold");
		// The list is checked after the popup-will-become-visible event, and it then holds every
		// threshold caption, including the wrong one.
		threshold.firePopupMenuWillBecomeVisible();
		assertEquals(Arrays.asList("One Quarter Full", "Half Full", "Three Quarters Full", "Full"), items(threshold));
		assertEquals(Color.RED, background(threshold, "Full"));
		assertFalse(Color.RED.equals(background(threshold, "Half Full")));
	}

	@Test
	public void aRequestWhoseStreamsAreTakenConflictsButIsOfferedToTheRowsItWouldReplace() throws IOException {
		open("streams");
		DmaPanel panel = tab("DMA2");
		add(panel, "SPI1_RX");
		// SPI1_RX on Stream 2 and SPI1_TX on Stream 5 occupy both of USART1_RX's streams, so
		// USART1_RX is shown in red with a tooltip naming both requests, and picking it adds
		// nothing.
		pick(panel, 0, 1, "DMA2 Stream 2");
		add(panel, "SPI1_TX");
		pick(panel, 1, 1, "DMA2 Stream 5");
		click(panel, "Add");
		SelectComboBox placeholder = cell(panel, 2, 0);
		JLabel usart1Rx = (JLabel) placeholder.getRenderer().getListCellRendererComponent(new JList<String>(), "USART1_RX", 2, false, false);
		assertEquals("Conflicts with SPI1_RX and with SPI1_TX", usart1Rx.getToolTipText());
		assertEquals(Color.RED, usart1Rx.getForeground());
		pick(panel, 2, 0, "USART1_RX");
		assertNull(request("USART1_RX"));

		// After leaving the tab and coming back, the combo of SPI1_RX's own row offers USART1_RX
		// enabled and with no tooltip.
		tab("DMA1");
		panel = tab("DMA2");
		usart1Rx = (JLabel) cell(panel, 0, 0).getRenderer().getListCellRendererComponent(new JList<String>(), "USART1_RX", 2, false, false);
		assertNull(usart1Rx.getToolTipText());
		assertTrue(usart1Rx.isEnabled());
	}

	@Test
	public void addOnAPeripheralWithNoRequestLeftNamesThePeripheral() throws IOException {
		open("streams");
		IP usart2 = peripheral("USART2");
		DmaPanel panel = (DmaPanel) CommonComponent.getProvider("DMA").getCommonComponent(usart2);
		add(panel, "USART2_RX");
		// This second Add maps USART2_TX at once, the last request of the peripheral, so only the
		// third Add shows the message.
		click(panel, "Add");
		Object[] message = closeNextDialog();
		click(panel, "Add");
		assertEquals("No available DMA requests for this peripheral", message[0]);
	}

	@Test
	public void fifoOffClearsBurstsThresholdAndTheirErrors() throws IOException {
		DmaPanel panel = usart1RxWithFifo();
		JCheckBox fifo = find(panel, JCheckBox.class, "Use Fifo");
		combo(panel, "Burst SizeMemory").setSelectedItem("16 Increment");
		combo(panel, "Data WidthMemory").setSelectedItem("Half Word");
		assertEquals("Error", plugin.getConfigurationState());
		// Turning the FIFO off clears the burst and threshold values and their wrong values,
		// disables the burst combo and sets memory width back to Byte. This clears the tab's error
		// icon and returns the state to CONFIGURED.
		fifo.doClick();
		UserDMARequest request = request("USART1_RX");
		assertTrue(request.getWrongValues().isEmpty());
		assertNull(dma.getDMARequestParameterValue(request, "MemBurst"));
		assertNull(dma.getDMARequestParameterValue(request, "FIFOThreshold"));
		assertFalse(combo(panel, "Burst SizeMemory").isEnabled());
		assertEquals("DMA_MDATAALIGN_BYTE", request.getRequestParameterValue("MemDataAlignment"));
		assertSame(ImageHelper.getOkIcon("16x16"), tabs().getIconAt(1));
		assertEquals("CONFIGURED", plugin.getConfigurationState());
	}

	@Test
	public void severalRowsNarrowTheSettingsToWhatTheyShare() throws IOException {
		DmaPanel panel = usart1RxWithFifo();
		add(panel, "USART1_TX");
		combo(panel, "Data WidthPeripheral").setSelectedItem("Word");
		// The rows now differ in FIFO use and in peripheral width, so the shared combos show no
		// selection, and the combos that only apply with a FIFO are disabled or emptied.
		table(panel).setRowSelectionInterval(0, 1);
		assertFalse(combo(panel, "Threshold").isEnabled());
		assertNull(combo(panel, "Threshold").getSelectedItem());
		assertFalse(combo(panel, "Burst SizeMemory").isEnabled());
		assertNull(combo(panel, "Data WidthPeripheral").getSelectedItem());
		assertFalse(combo(panel, "Data WidthMemory").isEnabled());
		assertEquals(0, combo(panel, "Data WidthMemory").getItemCount());
	}

	@Test
	public void cancelClearsTheModifiedFlagOnlyWhenItWasClearAtTheOpening() throws IOException {
		// The flag is cleared before opening. Cancel brings it back to false only in that case;
		// when it was already set before opening, it stays set.
		STM32CubeMX.getIMainFrame().getMainPanel().resetModified();
		open("streams");
		add(tab("DMA1"), "USART2_RX");
		assertTrue(STM32CubeMX.getIMainFrame().getMainPanel().isModified());
		click(ui, "Cancel");
		assertFalse(STM32CubeMX.getIMainFrame().getMainPanel().isModified());

		STM32CubeMX.getIMainFrame().getMainPanel().setModified();
		open("streams");
		add(tab("DMA1"), "USART2_RX");
		click(ui, "Cancel");
		assertTrue(STM32CubeMX.getIMainFrame().getMainPanel().isModified());
	}
}
