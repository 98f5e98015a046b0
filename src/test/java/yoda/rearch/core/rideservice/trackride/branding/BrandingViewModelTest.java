/*
 * Feeds BrandingViewModel an in-trip message set whose timer config holds a single message under
 * the key "5", with start_time set to now. The test then advances the main looper by six seconds
 * and expects that message to be the current branding message.
 */
package yoda.rearch.core.rideservice.trackride.branding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.google.gson.Gson;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.rearch.models.track.InTripMessages;

/** In-trip branding: the timed messages of a booking state appear when they fall due. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrandingViewModelTest {

    @Test
    public void aMessageDueAfterTheStateBeganAppearsWhenItFallsDue() {
        long start = System.currentTimeMillis();
        // The start time is built into the JSON from the same clock reading that is passed to the
        // view model, so both agree on when the state began.
        InTripMessages messages = new Gson().fromJson("{\"start_time\":" + start
                + ",\"timer_config\":{\"5\":{\"base_text\":\"Sit back and relax\"}}}", InTripMessages.class);
        BrandingViewModel viewModel = new BrandingViewModel();
        viewModel.updateBrandingData(new BrandingViewModel.BrandingViewModelData("IN_PROGRESS", start, messages, false));
        // Six seconds is one second past the key "5", so the message must be due by then if that
        // key is counted in seconds from start_time, as the test expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("Sit back and relax", viewModel.getBrandingMessageLiveData().getValue().getMessage());
    }
}
