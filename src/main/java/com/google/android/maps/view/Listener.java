package com.google.android.maps.view;

/**
 * A listener which is notified of an event. */
public interface Listener {

  /**
   * Notify when the event occurs */
  void onEvent();
}
