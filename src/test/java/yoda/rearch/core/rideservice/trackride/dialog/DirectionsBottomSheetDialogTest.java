/*
 * Inflates the pickup notes layout and builds a DirectionsBottomSheetDialog on a
 * ComponentActivity, using its activity result registry. It binds a UiModel whose voice note has
 * no saved file, then expects the record prompt text and a hidden left-side image.
 */
package yoda.rearch.core.rideservice.trackride.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import androidx.activity.ComponentActivity;
import com.lorvinor.customer.databinding.PickupNotesDialogBinding;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.rearch.core.rideservice.trackride.TrackRideUpdateType;

/** Pickup notes sheet: a rider with no saved voice note is offered to record one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DirectionsBottomSheetDialogTest {

    @Test
    public void withoutASavedVoiceNoteTheSheetOffersToRecord() {
        // setup() takes the activity through its lifecycle to resumed, so the sheet gets a live
        // owner and result registry.
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        PickupNotesDialogBinding binding = PickupNotesDialogBinding.inflate(LayoutInflater.from(activity), null, false);
        DirectionsBottomSheetDialog sheet = new DirectionsBottomSheetDialog(binding, activity,
                activity.getActivityResultRegistry(), activity);
        DirectionsBottomSheetDialog.UiModel model = new DirectionsBottomSheetDialog.UiModel();
        // The first argument of the voice note model is null, which the test treats as having no
        // saved note; the other fields are filled, so that argument is the only thing missing.
        model.setVoiceNotes(new DirectionsBottomSheetDialog.VoiceNotesModel(null, "audio_1", TrackRideUpdateType.NEW, 15));

        sheet.bind(model);

        assertEquals("Tap and record", binding.txtVoiceRecord.getText().toString());
        assertEquals(View.GONE, binding.imgVoiceLeftSide.getVisibility());
    }
}
