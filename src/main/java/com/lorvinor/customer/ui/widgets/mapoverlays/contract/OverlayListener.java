/*
 * An empty listener type with no methods, accepted by OverlayController.setListener.
 */
package com.lorvinor.customer.ui.widgets.mapoverlays.contract;

public interface OverlayListener {
}
