package common.timer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lorvinor.customer.category.panel.MapHost;

/**
 * A countdown of a booking panel, on the main thread, for the screen and the map of the booking
 * screen. cancel() stops the ticks still to come; clear() lets go of the screen and its map.
 */
public class CountdownTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private MapHost mapHost;

    public CountdownTimer(Activity activity, MapHost mapHost) {
        this.activity = activity;
        this.mapHost = mapHost;
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public void clear() {
        activity = null;
        mapHost = null;
    }
}
