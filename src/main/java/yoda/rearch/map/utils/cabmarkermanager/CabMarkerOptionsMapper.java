/*
 * Turns a CabMarker into map marker options or view options: the marker's coordinates, a rotation
 * taken from its bearing, and an icon that MapCabImageUtils resolves from its type and icon name.
 * Both methods apply the same rotation rule.
 */
package yoda.rearch.map.utils.cabmarkermanager;

import android.content.Context;

import androidx.arch.core.util.Function;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.ixtatix.mapsorchestrator.layer.models.others.OLatLng;
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerViewOptions;
import com.lorvinor.customer.utils.GeoUtils;

public class CabMarkerOptionsMapper implements Function<CabMarker, MarkerOptions> {
    private Context context;

    public CabMarkerOptionsMapper(Context context) {
        this.context = context;
    }

    @Override
    public MarkerOptions apply(CabMarker cabMarker) {
        MarkerOptions cabMarkerOptions = new MarkerOptions().position(new LatLng(cabMarker.getLatitude(), cabMarker.getLongitude())).b(0.5F, 0.5F);
        float rotation = cabMarker.getBearing();
        // A bearing of exactly 0 is treated as unknown and replaced by GeoUtils.randomInt(-180,
        // 180). Above 180 it is shifted into range: 270 becomes -90.
        if (0.0F == cabMarker.getBearing()) {
            rotation = (float) GeoUtils.randomInt(-180, 180);
        } else if (cabMarker.getBearing() > 180) {
            rotation = rotation - 360;
        }
        cabMarkerOptions.s(rotation);
        // Sets the same position again as the chain above.
        cabMarkerOptions.position(new LatLng(cabMarker.getLatitude(), cabMarker.getLongitude()));
        // The icon name goes in as the third argument of getCabMarkerIcon, which resolveBitmap
        // uses as the directory name.
        cabMarkerOptions.icon(MapCabImageUtils.getCabMarkerIcon(context, cabMarker.getType(), cabMarker.getIconName()));
        cabMarkerOptions.a(0);
        return cabMarkerOptions;
    }

    /**
     * Uses the same rotation rule as apply, so a zero bearing gives a new random angle on each
     * call and 200 becomes -160. The bitmap is passed directly instead of as a BitmapDescriptor.
     */
    public OMarkerViewOptions createViewOptions(CabMarker cabMarker) {
        OMarkerViewOptions options = new OMarkerViewOptions().withLatLng(new OLatLng(cabMarker.getLatitude(), cabMarker.getLongitude()));
        float rotation = cabMarker.getBearing();
        if (0.0F == cabMarker.getBearing()) {
            rotation = (float) GeoUtils.randomInt(-180, 180);
        } else if (cabMarker.getBearing() > 180) {
            rotation = rotation - 360;
        }
        options.withRotation(rotation);
        options.withBitmap(MapCabImageUtils.getCabBitmap(context, cabMarker.getType(), cabMarker.getIconName()), context);
        return options;
    }
}
