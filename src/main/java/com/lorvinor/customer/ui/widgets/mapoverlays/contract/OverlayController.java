/*
 * Contract for an overlay that can be reset and given an OverlayListener.
 */
package com.lorvinor.customer.ui.widgets.mapoverlays.contract;

public interface OverlayController {
	
	public void reset();
	public void setListener(OverlayListener listener);
}
