package com.google.android.maps.view;

/**
 * A wrapper for an {@link IndoorLevelInfo} object that is included in a list
 * of indoor levels rendered by the {@link LevelListAdapter}. This is needed in
 * order to support a fake "1" level.
 */
final class LevelItem {
  private final IndoorLevelInfo level;

  /**
   * Constructs this item from the given level. If this parameter is null, the
   * level is a fake "1" level.
   *
   * @param level  the indoor level described by this item, or null if this is
   *     for a fake "1" level
   */
  LevelItem(IndoorLevelInfo level) {
    this.level = level;
  }

  /**
   * @return  the {@link IndoorLevelInfo} described by this item, or null for a
   *     fake "1" level
   */
  public IndoorLevelInfo getLevel() {
    return level;
  }

  @Override
  public String toString() {
    // This string is what LevelListAdapter shows for the row, so the placeholder appears as "1".
    return level == null ? "1" : level.getName();
  }
}
