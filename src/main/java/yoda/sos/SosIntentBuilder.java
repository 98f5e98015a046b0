/*
 * Collects SOS launch parameters through chained setters, and launch starts one of two screens.
 * The alert screen opens when the current booking already holds an SOS state for the booking id.
 * Otherwise the main SOS screen opens with the extra safety and feedback values. Setters only
 * store values, so they may be called in any order and any may be skipped; launch reads them all
 * at the end.
 */
package yoda.sos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;

import org.parceler.Parcels;

import yoda.rearch.models.inboxcards.FeedbackInbox;
import yoda.sos.ui.SosActivity;
import yoda.sos.ui.SosAlertActivity;

public class SosIntentBuilder {

    /**
     * Used both to start the activity and, when it is an Activity, to set the enter animation.
     */
    private Context context;
    private String source;
    private String categoryId;
    private String bookingId;
    /**
     * Stays 0 when setStateId is never called, and 0 is then sent as state_id.
     */
    private int stateId;
    private String safetyParam;
    private boolean safetyReasonSelected;
    private String safetyParamString;
    private FeedbackInbox feedbackData;

    public static SosIntentBuilder create(@NonNull Context context) {
        return new SosIntentBuilder(context);
    }

    private SosIntentBuilder(@NonNull Context context) {
        this.context = context;
    }

    public SosIntentBuilder setBookingId(String bookingId) {
        this.bookingId = bookingId;
        return this;
    }

    public SosIntentBuilder setCategoryId(String categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    public SosIntentBuilder setStateId(int stateId) {
        this.stateId = stateId;
        return this;
    }

    public SosIntentBuilder setFeedbackData(FeedbackInbox feedbackData) {
        this.feedbackData = feedbackData;
        return this;
    }

    public SosIntentBuilder setSafetyReasonSelected(boolean safetyReasonSelected) {
        this.safetyReasonSelected = safetyReasonSelected;
        return this;
    }

    public SosIntentBuilder setSafetyParam(String safetyParam) {
        this.safetyParam = safetyParam;
        return this;
    }

    public SosIntentBuilder setSafetyParamString(String safetyParamString) {
        this.safetyParamString = safetyParamString;
        return this;
    }

    public SosIntentBuilder setSource(String source) {
        this.source = source;
        return this;
    }

    public void launch() {
        // A non-null SOS state for this booking sends the user to SosAlertActivity, which gets
        // only the four identifying extras. The safety flags and feedback data are passed only on
        // the SosActivity branch. The keys match what SosData(Bundle) and SosActivity read back.
        if(DataManager.getInstance(context).getCurrentBooking().getSosState(bookingId) != null) {
            Intent intent = new Intent(context, SosAlertActivity.class);
            intent.putExtra("arg_source", source);
            intent.putExtra("category_id", categoryId);
            intent.putExtra("booking_id", bookingId);
            intent.putExtra("state_id", stateId);
            context.startActivity(intent);
            // overridePendingTransition exists only on Activity, so a plain Context starts the
            // screen with the default animation.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.noanimation);
            }
        } else {
            Intent intent = new Intent(context, SosActivity.class);
            intent.putExtra("arg_source", source);
            intent.putExtra("category_id", categoryId);
            intent.putExtra("booking_id", bookingId);
            intent.putExtra("state_id", stateId);
            intent.putExtra("is_safety_reason_selected", safetyReasonSelected);
            intent.putExtra("safety_param_string", safetyParamString);
            intent.putExtra("safety_param", safetyParam);
            // The feedback object is wrapped with Parcels so that SosActivity can read it back
            // with Parcels.unwrap from the same feedback_data key.
            intent.putExtra("feedback_data", Parcels.wrap(feedbackData));
            context.startActivity(intent);
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.noanimation);
            }
        }
    }

}
