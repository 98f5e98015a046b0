/*
 * Builds SearchContainerData for a booking whose trip note is ride_share, binds it to a
 * SearchCardContainer and inspects the models the container produces. Both tests share everything
 * except the waypoint list. With one drop waypoint the first model is a SharedRouteCard_. With an
 * empty list there are no models at all.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.rearch.core.rideservice.trackride.cardmodels.SearchContainerData;
import yoda.rearch.core.rideservice.trackride.cards.SharedRouteCard_;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.waypoints.model.WayPointsDetails;

/** Track ride search area: a ride-share booking gets the shared-route card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchCardContainerTest {

    /**
     * The pickup address, the cab waypoints and an empty fare config are parsed from JSON into the
     * track-response types, so each field is filled in the same way as a parsed answer; only the
     * waypoint list comes from the caller.
     */
    private static SearchCardContainer container(List<WayPointsDetails> wayPoints) {
        Gson gson = new Gson();
        SearchContainerData data = new SearchContainerData.Builder()
                .setBookingId("CRN42")
                .setTripNote("ride_share")
                .setSearchCard(gson.fromJson("{\"address\":\"MG Road\"}", TrackResponseModel.PickupDetails.class))
                .setWayPoints(wayPoints)
                .setCabTracking(gson.fromJson("{\"cab_way_points\":[{\"id\":\"p1\",\"name\":\"MG Road\"}]}", TrackResponseModel.TripData.class))
                .setFareDetails(gson.fromJson("{}", TrackResponseModel.CtaConfigs.class))
                .build();
        // A bare owner whose registry stays in its initial state, enough to construct the
        // container.
        LifecycleOwner owner = new LifecycleOwner() {
            private final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        SearchCardContainer container = new SearchCardContainer(owner);
        // The tests read getModels() right after this call, without idling any looper, so the
        // models must already be built when bindContainer returns.
        container.bindContainer(data);
        return container;
    }

    @Test
    public void aRideShareBookingShowsTheSharedRouteCard() {
        WayPointsDetails drop = new WayPointsDetails();
        drop.setAddress("Indiranagar");
        List<WayPointsDetails> wayPoints = new ArrayList<>();
        wayPoints.add(drop);
        assertTrue(container(wayPoints).getModels().get(0) instanceof SharedRouteCard_);
    }

    @Test
    public void aRideShareBookingWithNoWaypointsBuildsNoCard() {
        // No card is built here even though the trip note is still ride_share and the cab
        // waypoints are still set.
        assertTrue(container(new ArrayList<>()).getModels().isEmpty());
    }
}
