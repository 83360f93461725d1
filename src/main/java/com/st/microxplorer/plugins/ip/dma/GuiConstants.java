/*
 * Collects shared constants for the DMA screens. Integer values are named for margins, buttons,
 * labels, fields, combo boxes, check boxes and the minimum tab size. String values are fixed
 * English texts for buttons and labels, and the last entries alias a Swing alignment and the three
 * AWT mouse buttons.
 */
package com.st.microxplorer.plugins.ip.dma;

import java.awt.event.MouseEvent;

import javax.swing.SwingConstants;

public interface GuiConstants {
	//Constants
	public static final int Border_HMarginCte = 10;
	public static final int Border_VMarginCte = 10;
	public static final int BorderBox_TopMarginCte=20;
	public static final int Button_WidthCte = 70;
	public static final int Button_HeightCte = 23;
	public static final int Button_SeparatorCte = 10;
	public static final int Label_SmallWidthCte = 50;
	public static final int Label_WidthCte = 100;
	public static final int Field_HeightCte = 25; 
	public static final int Field_SeparatorCte = 20; 
	public static final int LabelField_SeparatorCte = 5; 
	public static final int Combo_SmallWidthCte = 90;
	public static final int Combo_WidthCte = 120;
	public static final int Combo_HeightCte = 25;
	public static final int CheckBox_WidthCte = 120;
	public static final int CheckBoxAlone_WidthCte = 25;
	/**
	 * Width and height pair for the smallest tab size.
	 */
	public static final int Tab_MinimumWidthCte = 230;
	public static final int Tab_MinimumHeightCte = 153;
	/**
	 * Button and label texts are literals, so any wording change happens here.
	 */
	public static final String Button_AddCte = "Add";
	public static final String Button_DeleteCte = "Delete";
	public static final String Label_ModeCte = "Mode";
	public static final String Label_UseFifoCte = "Use Fifo";
	public static final String Label_ThresHoldCte = "Threshold";
	public static final String Label_IncrementAddressCte = "Increment Address";
	public static final String Label_PeripheralCte = "Peripheral";
	public static final String Label_MemoryCte = "Memory";
	public static final String Label_SrcMemoryCte = "Src Memory";
	public static final String Label_DstMemoryCte = "Dst Memory";
	public static final String Label_DataWidthCte = "Data Width";
	public static final String Label_BurstSizeCte = "Burst Size";
	/**
	 * Alias of SwingConstants.LEFT for horizontal label alignment.
	 */
	public static final int Label_HStandardAlignment=SwingConstants.LEFT;
	/**
	 * Aliases of MouseEvent.BUTTON1 to BUTTON3, named left, middle and right in that order.
	 */
	public static final int Mouse_LeftButtonCte=MouseEvent.BUTTON1;
	public static final int Mouse_MiddleButtonCte=MouseEvent.BUTTON2;
	public static final int Mouse_RightButtonCte=MouseEvent.BUTTON3;
}
