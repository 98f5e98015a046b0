package com.ixtatix.maps;

import com.lorvinor.customer.R;

/**
 * Style resource ids of the maps module's sheets.
 */
public final class TrackRideDriverModel {
    public static final int bottomSheetDialogTheme = R.style.MapsBottomSheetDialogTheme;

    private TrackRideDriverModel() {
    }
}
