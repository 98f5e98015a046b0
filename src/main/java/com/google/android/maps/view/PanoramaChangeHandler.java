package com.google.android.maps.view;

import android.content.Context;

import com.google.android.m4b.maps.model.StreetViewPanorama;
import com.google.android.m4b.maps.platform.DeviceInfo;

/**
 * A class the help keeping StreetViewHost notified about the changes in the
 * panorama.
 */
public class PanoramaChangeHandler {

  final StreetViewHost host;

  PanoramaChangeHandler(StreetViewHost host) {
    this.host = host;
  }
  /**
   * Notifies the host about a panorama change.
   *
   * @param panorama The information about the panorama. Might be null.
   * @param panoId The panoId that originated this StreetViewPanorama.
   */
  public void onPanoramaChanged(StreetViewPanorama panorama, String panoId) {
    Context ctx =
    host.contextManager.getContext();
    // The status view is enabled only for a non-null panorama on a device that is not restricted.
    boolean showErrorPageAsLoadError = panorama != null &&
        !DeviceInfo.isRestricted(ctx);
    // The pano id is set even when panorama is null.
    host.statusView.setPanoramaId(panoId);
    host.statusView.setEnabled(showErrorPageAsLoadError);

    // Announces only while accessibility is on; a null panorama is never announced.
    if (panorama != null && AccessibilityState.isEnabled(ctx)) {
      host.announcePanorama(panorama.description);
    }

  }

}
