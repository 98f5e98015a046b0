package core.editpickup;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.CircleOptions;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.d_2;
import com.lorvinor.customer.R;
import com.lorvinor.customer.map.MapController;

/**
 * The range the pickup may be moved in, on the edit pickup screen's map: a circle of the allowed
 * radius around the booking's pickup, blue while the pin stands inside it and red when outside.
 * Each update redraws it.
 */
public class FareEstimator {

    private final MapController mapController;
    private final int validColor;
    private final int invalidColor;
    private d_2 rangeCircle;

    public FareEstimator(MapController mapController, Context context) {
        this.mapController = mapController;
        this.validColor = ContextCompat.getColor(context, R.color.bright_blue);
        this.invalidColor = ContextCompat.getColor(context, R.color.ola_red_error);
    }

    public void update(LatLng center, boolean isValid, double radiusMeters) {
        GoogleMap map = mapController != null ? mapController.getMap() : null;
        if (map == null || center == null) {
            return;
        }
        if (rangeCircle != null) {
            rangeCircle.remove();
        }
        int color = isValid ? validColor : invalidColor;
        rangeCircle = map.addCircle(new CircleOptions()
                .center(center)
                .radius(radiusMeters)
                .strokeWidth(2f)
                .strokeColor(color)
                .fillColor(ColorUtils.setAlphaComponent(color, 0x26)));
    }
}
