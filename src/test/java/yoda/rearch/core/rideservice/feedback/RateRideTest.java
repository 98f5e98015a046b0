/*
 * Books a ride on the backend from StandIn.start(), opens track ride and taps the "How was your
 * ride?" card. It then waits for the dialog fragment tagged "feedback" to list its reasons. Next
 * it taps near the right end of the rating bar and submits. It waits for the dialog to close and
 * reads user_submitted_rating for the booking back from the backend.
 */
package yoda.rearch.core.rideservice.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static standin.StandIn.find;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import android.view.MotionEvent;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/** Feedback: the track screen's rating card opens the feedback sheet; stars picked and submitted reach the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class RateRideTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void ratingCardOpensFeedbackAndStarsAreSubmitted() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876543210", "Asha Rao");
        String bookingId = StandIn.book(backend, user, 12.9716, 77.5946);
        NewMainActivity main = StandIn.trackRide();
        // The rating card appears only after track ride has loaded, so the click waits for it.
        waitFor(() -> find(top(main).requireView(), "How was your ride?") != null);
        find(top(main).requireView(), "How was your ride?").performClick();
        // feedback(main) is null until the dialog is added, and its view is null until it is
        // created, so the three checks must run in this order.
        waitFor(() -> feedback(main) != null && feedback(main).getView() != null
                && texts(feedback(main).requireView()).contains("Rude driver"));
        // the safety strip shows no layout placeholder for the support views it never fills
        String placeholders = texts(feedback(main).requireView());
        // Every line is checked, so any line that reads exactly "Support cta" fails the test.
        assertFalse(placeholders, java.util.regex.Pattern.compile("(?m)^(Support cta)$").matcher(placeholders).find());
        View stars = feedback(main).requireView().findViewById(R.id.new_rating_bar);
        // With five equal star slots, the fifth covers 80% to 100% of the width, so 0.9 of the
        // width lands in it.
        float x = stars.getWidth() * 0.9f; // the fifth star
        // A down event and an up event at the same point form one tap at y = 10 inside the bar.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        // Lets the rating change run on the main looper before submit is pressed.
        idle();
        feedback(main).requireView().findViewById(R.id.submit_rating).performClick();
        // submitted, the sheet closes; the stand-in has the ride's five stars
        waitFor(() -> feedback(main) == null);
        // The rating is read from ride.ride_details in the rides info response for the booked id.
        assertEquals(5, StandIn.call(backend, user, "GET", "v3/rides/info?booking_id=" + bookingId, null)
                .getAsJsonObject("ride").getAsJsonObject("ride_details").get("user_submitted_rating").getAsInt());
    }

    private static DialogFragment feedback(NewMainActivity main) {
        // The sheet is found by its "feedback" tag in the top fragment's parent manager, and the
        // lookup gives null once the sheet is removed, which the wait after submit relies on.
        return (DialogFragment) top(main).getParentFragmentManager().findFragmentByTag("feedback");
    }
}
