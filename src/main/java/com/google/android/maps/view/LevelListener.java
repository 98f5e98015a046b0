package com.google.android.maps.view;

/**
 * Interface for classes that are informed by the indoor level picker.
 */
public interface LevelListener {
  /**
   * Called when the level picker is cleared.
   */
  void onClear();

  /**
   * Called with the index of a selected level.
   *
   * @param level  the index of the selected level
   */
  void onSelect(int level);
}
