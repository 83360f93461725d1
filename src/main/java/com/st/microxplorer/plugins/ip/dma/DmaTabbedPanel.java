/*
 * Hosts the DMA panels as tabs above a row of Apply, Ok and Cancel buttons. Each added panel can
 * enlarge the minimum size and gains this object as a listener, so a TAB_STATUS_CHANGED event
 * redraws every tab's ok or error icon. Switching tabs refreshes the newly selected panel. A
 * button press applies or cancels all panels, Ok and Cancel also dispose the parent window, and
 * every press ends with a diagram update through the owning Dma.
 */
package com.st.microxplorer.plugins.ip.dma;

import com.st.microxplorer.mcu.DMAService;
import com.st.microxplorer.plugins.ipmanager.util.ImageHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DmaTabbedPanel extends javax.swing.JPanel implements ActionListener, ChangeListener, PropertyChangeListener {

	/**
	 * Window disposed by Ok and Cancel; setParent can replace it after construction.
	 */
	private Window parent;
	private Dma dma;

	public DmaTabbedPanel(Window p, Dma d) {
		super();
		parent = p;
		dma=d;
		initComponents();		
		jButtonOk.addActionListener(this);
		jButtonCancel.addActionListener(this);
		jButtonApply.addActionListener(this);
		jTabbedPaneDma.addChangeListener(this);		
	}

	public void addTab(final String name, final DmaPanel content) {
		// The minimum size grows before the tab is added, and icons are then recomputed for all
		// tabs, not only the new one.
		updateMinimumSize(content);
		jTabbedPaneDma.add(name, content);
		content.addPropertyChangeListener(this);
		updateTabIcons();
	}

	private void updateTabIcons() {
		// No icons are set unless the plugin's IP is a DMAService; each tab's icon is chosen by
		// configurationError on that panel's id.
		if( !(dma.getIP() instanceof DMAService) )
			return;
		DMAService ip = (DMAService) dma.getIP();
		for (int i=0; i<jTabbedPaneDma.getTabCount(); ++i) {
			Component panel = jTabbedPaneDma.getComponentAt(i);
			if (panel instanceof DmaPanel) {
				DmaPanel dmaPanel = (DmaPanel) panel;
				if (ip.configurationError(dmaPanel.getPanelId())) {
					jTabbedPaneDma.setIconAt(i, ImageHelper.getErrorIcon("16x16"));
				} else {
					jTabbedPaneDma.setIconAt(i, ImageHelper.getOkIcon("16x16"));
				}
			}
		}
	}
	
	private void initComponents() {
		final int hGap = 6;		//inter-component horizontal gap
		final int vGap = 20;	//inter-component vertical gap

		jTabbedPaneDma = new JTabbedPane();
		jButtonPanel = new JPanel();
		jButtonOk = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();
		jButtonApply = new javax.swing.JButton();
		
		setLayout(new BorderLayout());
		add(jTabbedPaneDma, BorderLayout.CENTER);
		
		jButtonOk.setText("Ok");
		jButtonCancel.setText("Cancel");
		jButtonApply.setText("Apply");
		// Cancel's preferred size is copied to Ok and Apply so the three buttons match.
		jButtonOk.setPreferredSize(jButtonCancel.getPreferredSize());
		jButtonApply.setPreferredSize(jButtonCancel.getPreferredSize());	

		//lay out the button panel
		jButtonPanel.setLayout(new GridBagLayout());
		// The filler has weightx 1.0 and takes all extra width, pushing the buttons right. Insets
		// are 10 above and below and 3 left and right (20/2 and 6/2 in integer division).
		Component filler=Box.createRigidArea(new Dimension(1,1));
		GridBagConstraints cc=new GridBagConstraints();	//used for components
		cc.gridx=0; cc.gridy=0; cc.gridwidth=1; cc.gridheight=1; cc.weightx=1.0; cc.weighty=0.0;
		cc.fill=GridBagConstraints.NONE; cc.anchor=GridBagConstraints.CENTER;
		cc.insets= new Insets(vGap/2,hGap/2,vGap/2,hGap/2);
		jButtonPanel.add(filler,cc);
		cc.gridx++; cc.weightx=0.0;
		jButtonPanel.add(jButtonApply,cc);
		cc.gridx++;
		jButtonPanel.add(jButtonOk,cc);		
		cc.gridx++;
		jButtonPanel.add(jButtonCancel,cc);
		cc.gridx++;
		// A 5-wide strut keeps Cancel off the right edge.
		jButtonPanel.add(Box.createHorizontalStrut(5),cc);
		add(jButtonPanel, BorderLayout.SOUTH);
	}
	
	public void setParent(Window p) {
		parent = p;
	}
	
    @Override
    public void actionPerformed(ActionEvent e) {		
		for (int i=0; i<jTabbedPaneDma.getTabCount(); ++i) {
			Component panel = jTabbedPaneDma.getComponentAt(i);
			if (panel instanceof DmaPanel) {
				// Cancel cancels every DmaPanel tab; Apply and Ok both apply every one.
				if (e.getSource().equals(jButtonCancel)) {
					((DmaPanel) panel).cancel();
				} else if ( e.getSource().equals(jButtonApply) || e.getSource().equals(jButtonOk) ) {
					((DmaPanel) panel).apply();
				}
			}
		} 
		// Apply keeps the window open; Ok and Cancel detach this listener from every tab before
		// disposing the parent. The diagram update runs after all three buttons.
		if ( ! e.getSource().equals(jButtonApply)) {
			for (int i=0; i< jTabbedPaneDma.getTabCount(); ++i) {
				Component panel = jTabbedPaneDma.getComponentAt(i);
				panel.removePropertyChangeListener(this);
			}
			parent.dispose();
		}
		dma.updateAllDiagram();              
    }

	/**
	 * Refreshes the selected tab; the cast assumes every tab holds a DmaPanel.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		((DmaPanel)jTabbedPaneDma.getSelectedComponent()).update();
		
	}
	
	/**
	 * Takes the larger width and height separately, so the size only grows. Example: current
	 * 200x100 and panel 230x153 give 230x153.
	 */
	private void updateMinimumSize(final DmaPanel content) { // This method allows to dynamically adapt min size
    	Dimension cur=getMinimumSize();
    	Dimension panel=content.getMinimumSize();
    	setMinimumSize(new Dimension(
    			Math.max(cur.width,panel.width),
    			Math.max(cur.height,panel.height)
    			));
    }
	

	private JTabbedPane jTabbedPaneDma;
	private javax.swing.JButton jButtonOk;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonApply;
	private JPanel jButtonPanel;

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only TAB_STATUS_CHANGED recomputes the icons; other property changes are ignored.
		if( evt.getPropertyName().equals("TAB_STATUS_CHANGED") )
			updateTabIcons();
	}
	
}
