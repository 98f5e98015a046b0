/*
 * Holds seven of the module's string resource ids as int constants, each copied from the R.string
 * entry of the same name; the private constructor stops anyone making an instance.
 */
package com.brasanix.finance;

/**
 * String resource ids used by this module.
 */
public final class StringIds {
  public static final int subtitleDefault = R.string.subtitleDefault;

  public static final int subtitleEditable = R.string.subtitleEditable;

  public static final int footerDefault = R.string.footerDefault;

  public static final int footerEditable = R.string.footerEditable;

  public static final int hintFormat = R.string.hintFormat;

  public static final int resendingMessage = R.string.resendingMessage;

  public static final int idleMessage = R.string.idleMessage;

  private StringIds() {
  }
}
