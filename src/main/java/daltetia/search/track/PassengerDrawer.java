package daltetia.search.track;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import daltetia.Track.Passenger;

import java.util.ArrayList;

/**
 * The drawer under the co-passenger row of TrackShareSearchBarCard: one line per co-passenger,
 * by name. With no passengers the drawer is emptied and hidden.
 */
public class PassengerDrawer {
    private final View drawerView;

    public static class PassengerData {
        public ArrayList<Passenger> passengers;
    }

    public PassengerDrawer(View drawerView) {
        this.drawerView = drawerView;
    }

    public void bind(PassengerData data) {
        if (drawerView == null) return;
        boolean hasPassengers = data != null && data.passengers != null && !data.passengers.isEmpty();
        if (drawerView instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) drawerView;
            container.removeAllViews();
            if (hasPassengers) {
                for (Passenger passenger : data.passengers) {
                    TextView nameView = new TextView(container.getContext());
                    nameView.setText(passenger.name);
                    container.addView(nameView);
                }
            }
        }
        if (!hasPassengers) {
            drawerView.setVisibility(View.GONE);
        }
    }
}
