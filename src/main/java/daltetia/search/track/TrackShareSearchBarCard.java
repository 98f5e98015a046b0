/*
 * Binds a share-route search bar card. The constructor looks up the pickup, drop and passenger
 * subviews once from the root view and wraps the passengers drawer view in a PassengerDrawer. bind
 * then fills those views from a CardModel. Only the PickupAndDrop state changes anything, and
 * passenger names are joined into one "Riding with" line.
 */
package daltetia.search.track;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.R;

import daltetia.Track.Passenger;

import java.util.ArrayList;

public class TrackShareSearchBarCard {
    private AppCompatTextView pickupView;
    private AppCompatTextView dropView;
    private View passengerView;
    private TextView passengersText;
    private ImageView navigatorView;
    private PassengerDrawer passengersDrawer;
    private final View rootView;

    public enum State{
        Pickup,
        Drop,
        PickupAndDrop,
    }

    public TrackShareSearchBarCard(View rootView) {
        this.rootView = rootView;
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        pickupView = rootView.findViewById(R.id.tv_pickup);
        dropView = rootView.findViewById(R.id.tv_drop);
        passengerView = rootView.findViewById(R.id.co_passenger_view);
        // These lookups go through passengerView, so the root layout must contain
        // co_passenger_view or this line fails with a null reference.
        passengersText = passengerView.findViewById(R.id.tv_passengers);
        navigatorView = passengerView.findViewById(R.id.navigator_view);
        View view = passengerView.findViewById(R.id.passengers_drawer);
        passengersDrawer = new PassengerDrawer(view);
    }

    public void bind(State state, CardModel model) {
        switch (state) {
            case PickupAndDrop:
                if (model.pickup != null) pickupView.setText(model.pickup.text);
                if (model.drop != null) {
                    dropView.setText(model.drop.text);
                    // A drop text equal to the enter_destination string, ignoring case, counts as
                    // a placeholder and gets the clickable blue style; any other drop text gets
                    // the regular style.
                    if (rootView.getContext().getString(R.string.enter_destination).equalsIgnoreCase(model.drop.text)) {
                        dropView.setTextAppearance(dropView.getContext(), R.style.clickable_medium_14_blue_big);
                    } else {
                        dropView.setTextAppearance(dropView.getContext(), R.style.body_regular_14_black_54);
                    }
                }

                PassengerDrawer.PassengerData data = new PassengerDrawer.PassengerData();

                // For a null or empty list, the drawer is still bound, with a PassengerData whose
                // passengers were never set. The navigator is hidden and the header text is shown,
                // and the click listener set by an earlier bind is left in place.
                if (model.passengers != null && model.passengers.size() > 0) {
                    passengersText.setText(joinPassengerNames(model.passengers));
                    passengerView.setOnClickListener(model.onPassengersClick);
                    data.passengers = model.passengers;
                    passengersDrawer.bind(data);

                    navigatorView.setVisibility(View.VISIBLE);
                } else {
                    passengersDrawer.bind(data);

                    navigatorView.setVisibility(View.GONE);

                    passengersText.setText(rootView.getContext().getString(R.string.share_route_header_text));
                }
                break;
            // Pickup and Drop leave every view as it was.
            default:
                break;
        }
    }

    private String joinPassengerNames(ArrayList<Passenger> passengers) {
        StringBuilder retValue = new StringBuilder();
        for (int i = 0; i < passengers.size(); i++) {
            retValue.append(passengers.get(i).name).append(", ");
        }

        // For ["Ana", "Ben"] the builder holds "Ana, Ben, ", and removing the comma second from
        // the end gives "Riding with Ana, Ben " with a trailing space. An empty list skips this
        // step.
        if (retValue.length() > 1 && retValue.charAt(retValue.length() - 2) == ',') {
            retValue.deleteCharAt(retValue.length() - 2);
        }

        return "Riding with " + retValue.toString();
    }

    /**
     * All fields are public and may be null; bind checks pickup, drop and passengers before use.
     */
    public static class CardModel {
        public static class LocationText {
            public String text;
        }

        ;

        public LocationText pickup;
        public LocationText drop;
        public ArrayList<Passenger> passengers;
        public View.OnClickListener onPassengersClick;
    }
}
