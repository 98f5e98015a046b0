package com.google.android.maps.view;

/**
 * Factory interface for creating views - used for delegation.
 */
public interface ViewFactory {
  PanelView createPanel(PanelSpec spec);

  /**
   * Switcher and picker both return a LevelListener, so callers can drive either the same way.
   */
  LevelListener createLevelSwitcher(LevelSwitcherSpec spec);

  LevelListener createLevelPicker(LevelPickerSpec spec);

  ButtonView createButton(ButtonSpec spec);

  BadgeView createBadge(BadgeSpec spec);
}
