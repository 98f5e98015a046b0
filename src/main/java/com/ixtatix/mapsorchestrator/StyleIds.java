/*
 * Exposes the day and night theme style resource ids as int constants.
 */
package com.ixtatix.mapsorchestrator;

import com.ixtatix.mapsorchestrator.R;

public final class StyleIds {
  public static final int themeDefault = R.style.MoonMapsTheme_Day;
  public static final int themeDark = R.style.MoonMapsTheme_Night;
}
