package daltetia.search.track;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import daltetia.Track.Passenger;

import java.util.ArrayList;

/**
 * The drawer under the co-passenger row of the track search bar: one line per co-passenger. The
 * drawer view is a ViewGroup; its lines are rebuilt on each bind.
 */
public class PassengerDrawer {

    private final View drawerView;

    public PassengerDrawer(View drawerView) {
        this.drawerView = drawerView;
    }

    /** Shows the passengers of data; an empty list leaves the drawer empty. */
    public void bind(PassengerData data) {
        if (!(drawerView instanceof ViewGroup)) {
            return;
        }
        ViewGroup drawer = (ViewGroup) drawerView;
        drawer.removeAllViews();
        if (data == null || data.passengers == null) {
            return;
        }
        for (Passenger passenger : data.passengers) {
            TextView line = new TextView(drawer.getContext());
            line.setText(passenger != null ? passenger.name : null);
            drawer.addView(line);
        }
    }

    public static class PassengerData {
        public ArrayList<Passenger> passengers = new ArrayList<>();
    }
}
