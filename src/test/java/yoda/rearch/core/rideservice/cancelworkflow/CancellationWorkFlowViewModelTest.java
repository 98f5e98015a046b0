/*
 * Builds a CancellationWorkFlowViewModel for the ALLOCATION caller and feeds it trip details. It
 * checks that the compose state becomes a TripDetailState and that invoking that state's onClose
 * publishes CancelAction.CLOSE on the actions LiveData. Both results arrive after a delay, so each
 * check polls through await instead of reading once.
 */
package yoda.rearch.core.rideservice.cancelworkflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.composeui.cancel.AddressBarDependency;
import com.lorvinor.composeui.models.cancel.AddressBarData;
import com.lorvinor.composeui.models.cancel.CancelScreenState;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.rearch.core.rideservice.trackride.CancellationWorkFlowAnalytics;
import yoda.rearch.models.ride.cancel.TripDetails;

/** Cancellation workflow: the trip details sheet is shown on the first prepare, and closing it publishes the close action. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CancellationWorkFlowViewModelTest {

    @Test
    public void closingTheTripDetailsPublishesTheCloseAction() throws InterruptedException {
        // Only the caller source and an analytics object are passed; the other two arguments are
        // null.
        CancellationWorkFlowViewModel model = new CancellationWorkFlowViewModel(
                TripDetailsCallerSource.ALLOCATION, null, new CancellationWorkFlowAnalytics(), null);
        View bar = new View(ApplicationProvider.getApplicationContext());
        // The address bar dependency returns a plain View and ignores bind, and the last two
        // arguments are null.
        model.prepareTripDetailsData(TripDetailsCallerSource.ALLOCATION,
                new TripDetails("Your trip", null, null, null, null, null, null), new AddressBarDependency() {
                    @Override public View getView() { return bar; }
                    @Override public void bind(View view, AddressBarData.AddressType state, AddressBarData.UiModel uiModel) { }
                }, null, null);
        // The state is read repeatedly until it is the trip detail state, because reading it only
        // once could see an earlier value.
        assertTrue(await(() -> model.getComposeModel().getState().getValue() instanceof CancelScreenState.TripDetailState));

        ((CancelScreenState.TripDetailState) model.getComposeModel().getState().getValue()).getOnClose().invoke();

        // The action from onClose is published later as well, so it is awaited before its value is
        // compared.
        assertTrue(await(() -> model.getActions().getValue() != null));
        assertEquals(CancelAction.CLOSE, model.getActions().getValue());
    }

    /** The model works on a background dispatcher and hops to the main looper, so both are given time. */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 100 rounds of idling the main looper and sleeping 20 ms, about 2 seconds at
        // most, and stops as soon as the condition holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The final check is returned, so a timeout fails the assertTrue instead of throwing.
        return done.getAsBoolean();
    }
}
