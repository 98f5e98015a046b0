package olacore.sos;

import android.content.Context;
import android.content.Intent;

import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.CustomerSession;

import yoda.sos.ui.SosActivity;
import yoda.sos.ui.SosAlertActivity;

/**
 * Opens the SOS screen for a booking from the application context. A booking whose SOS is already
 * raised goes to the alert screen, any other to the SOS screen.
 */
public class SosLauncher {

    private SosLauncher() {
    }

    public static void launch(String bookingId, int stateId, CustomerSession sosSettings) {
        Context context = OlaApp.appContext;
        boolean sosRaised = sosSettings != null && sosSettings.getSosState(bookingId) != null;
        Intent intent = new Intent(context, sosRaised ? SosAlertActivity.class : SosActivity.class);
        // The same extra keys as SosIntentBuilder, read back by SosData.
        intent.putExtra("booking_id", bookingId);
        intent.putExtra("state_id", stateId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
