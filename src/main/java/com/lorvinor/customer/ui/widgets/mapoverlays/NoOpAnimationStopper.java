/*
 * Implements OverlayListener without declaring any fields or methods of its own.
 */
package com.lorvinor.customer.ui.widgets.mapoverlays;

import com.lorvinor.customer.ui.widgets.mapoverlays.contract.OverlayListener;

public final class NoOpAnimationStopper implements OverlayListener {

}
