/*
 * Holds twelve view ids as int constants, each copied from the R.id entry of the same name, so
 * code can reach the module's views through one class.
 */
package com.brasanix.finance;

/**
 * View id resource ids used by this module.
 */
public final class ViewIds {
  public static final int containerId = R.id.containerId;

  public static final int editTextId = R.id.editTextId;

  public static final int topLayout = R.id.topLayout;

  public static final int headerImage = R.id.headerImage;

  public static final int pinEditView = R.id.pinEditView;

  public static final int statusImage = R.id.statusImage;

  public static final int bottomLayout = R.id.bottomLayout;

  public static final int headerBar = R.id.headerBar;

  public static final int messageText = R.id.messageText;

  public static final int loaderAnimation = R.id.loaderAnimation;

  public static final int resultAnimation = R.id.resultAnimation;

  public static final int floatingButton = R.id.floatingButton;

  /**
   * Private, so the class only holds constants and is never instantiated.
   */
  private ViewIds() {
  }
}
