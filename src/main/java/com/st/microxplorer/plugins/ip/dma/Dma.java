/*
 * Plugs the DMA configuration editor into the host. For a DMA service it builds a tabbed window
 * with one DmaPanel per controller plus a memory-to-memory tab. For any other IP it supplies a
 * DmaPanel as a shared component and keeps it in a map keyed by that IP. Host actions reach those
 * per-IP panels through done, while the window's own listeners cancel or resize the panels in
 * dmaPanels. Status strings come from the service's user requests and configuration errors.
 */
package com.st.microxplorer.plugins.ip.dma;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.DMAController;
import com.st.microxplorer.mcu.DMAService;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;
import com.st.microxplorer.util.ActionDoneListener;
import com.st.microxplorer.util.CommonComponent;
import com.st.microxplorer.util.CommonComponentProvider;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Dma extends IPUIPlugin implements CommonComponentProvider, ActionDoneListener {

	/**
	 * Panels built by getCommonComponent, one per IP; a later call for the same IP replaces the
	 * entry, so done and getCommonComponentPropertyChangeFirer reach only the latest panel.
	 */
	private HashMap<IP, DmaPanel> panels = new HashMap<IP, DmaPanel>();
	/**
	 * Panels of the tabbed window built in getUI, including the memory-to-memory tab; both window
	 * listeners iterate this list.
	 */
	private List<DmaPanel> dmaPanels = new ArrayList<DmaPanel>();
	
	@Override
	public Component getUI() {
		// Anything that is not a DMAService gets no UI (null).
		if ( ip instanceof DMAService) {
			final DmaTabbedPanel pane = new DmaTabbedPanel(getParent(),this);
			final DMAService dma = (DMAService) ip;
			// One tab per controller, titled with the controller name, in the order getControllers
			// returns them.
			for (final DMAController ctrl : dma.getControllers()) {
                final DmaPanel dmaPanel = new DmaPanel(dma, ctrl.getName());
                pane.addTab(ctrl.getName(), dmaPanel);
				dmaPanels.add(dmaPanel);
            }
			//add the MEM to MEM tab
            final DmaPanel dmaPanel = new DmaPanel(dma, m2m);
            pane.addTab(m2m, dmaPanel);
			dmaPanels.add(dmaPanel);

			// The parent must be a Dialog; any other window type makes this cast throw
			// ClassCastException.
			final Dialog clDialog = (Dialog) getParent();
			
			//Cancel all panels when the window is closing
			clDialog.addWindowListener(new WindowListener() {
				
				@Override
				public void windowOpened(WindowEvent e) {
				}
				
				@Override
				public void windowClosing(WindowEvent e) {
					// Closing the dialog from its frame cancels every panel, as the Cancel button
					// does.
					for (DmaPanel panel : dmaPanels ) {
						panel.cancel();
					}
					
				}
				
				@Override
				public void windowClosed(WindowEvent e) {
				}
				
				@Override
				public void windowIconified(WindowEvent e) {
				}
				
				@Override
				public void windowDeiconified(WindowEvent e) {
				}
				
				@Override
				public void windowActivated(WindowEvent e) {
				}
				
				@Override
				public void windowDeactivated(WindowEvent e) {
				}
			});
			
			//Initialize resize the window
			//To avoid empty space in the window we add a resize listener
			clDialog.setResizable(true);
			clDialog.addComponentListener(new ComponentListener() {
				
				@Override
				public void componentResized(ComponentEvent e) {
					for ( DmaPanel panel : dmaPanels ) {
						panel.resize(panel.getSize());
					}
					
				}
				
				@Override
				public void componentMoved(ComponentEvent e) {
				}
				
				@Override
				public void componentShown(ComponentEvent e) {
				}
				
				@Override
				public void componentHidden(ComponentEvent e) {
				}
			});

			//Set minimum size
			clDialog.setMinimumSize(pane.getMinimumSize());
			return pane;
		}
		return null;
	}
	
	// This method is used for debug process.
	public static void main(final String[] args) {
		// Registers this class as the view for the pattern DMA.* before starting the full
		// application.
		IpPluginManagement.registerViewForDebug(Dma.class, "DMA.*");
		STM32CubeMX.main(args);

	}

	/**
	 * Title and panel name of the memory-to-memory tab.
	 */
	protected static String m2m = "MemToMem"; 
	
	public Dma() {
		super();
		// Each new instance registers itself as the provider of the DMA common component.
		CommonComponent.addProvider("DMA", this);
	}

    @Override
    public Component getCommonComponent(IP ip) {
    		try{
			// The service is fetched before the support check; an exception from either call or
			// from building the panel yields null instead of a component.
			final DMAService dma = ip.getDMAService();
			if( !ip.isDMASupported() )
				return null;
			final DmaPanel panel = new DmaPanel(dma, ip.getInstanceName());
			panels.put(ip,panel);
			return panel;
    		}catch( Exception e ){
    			return null;
    		}
    }

	/**
	 * This method is used because the target PropertyChangeFirer
	 * is the IP it self and not this object. This method is used to return the object that
	 * contains the common fields.
	 * @param ip -> IP
	 * @return component -> object that contains the common fields
	 */
	@Override
	public Component getCommonComponentPropertyChangeFirer(IP ip) {
		return panels.get(ip);
	}

	@Override
	public ActionDoneListener getActionDoneListener() {
		return this;
	}

	@Override
	public void done(Object o, IP ip) {
		// Only IPs that got a panel through getCommonComponent react. The argument o must be
		// non-null, because equals is called on it.
		final DmaPanel panel = panels.get(ip);
		if ( panel!= null ) {
		if ( o.equals(ActionDoneListener.CANCEL) ) {
			panel.cancel();
		} else if ( o.equals(ActionDoneListener.APPLY) ) {
			panel.apply();
		} else if ( o.equals(ActionDoneListener.UPDATE) ) {
			panel.resetPreviousdmaRequests();
			panel.update();
		}
		}
	}

	@Override
	public String getConfigurationState() {
		if( ip instanceof DMAService ){ 	
			// The empty check comes first, so a service with no user requests reports
			// NOT_CONFIGURED even when configurationError would be true.
			if( ((DMAService) ip).getUserRequests().isEmpty() )
				return "NOT_CONFIGURED";
			else if (((DMAService) ip).configurationError( ip.getInstanceName()) )
				return  "Error";
			else
				return "CONFIGURED";
		}else{
			return "NOT_USED";
		}
	}

	@Override
	public String getCommonComponentState(IP ip) {
		final DMAService dma = ip.getDMAService();
		// Never returns NOT_CONFIGURED. A null DMA service makes this line throw
		// NullPointerException.
		if (dma.configurationError(ip.getInstanceName()) )
			return "Error";
		else 
			return "CONFIGURED";
	}

	@Override
	public boolean isCommonComponentSupported(IP ip) {
		if( ip.isDMASupported() )
			return true;
		else
			return false;
	}

}
