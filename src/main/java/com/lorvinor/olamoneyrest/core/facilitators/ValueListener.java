/*
 * Callback that reports a selected integer value.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

public interface ValueListener {
  void onSelected(int value);
}
