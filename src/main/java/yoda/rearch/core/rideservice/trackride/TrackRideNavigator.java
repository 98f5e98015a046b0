/*
 * Turns a TrackRideAction into a screen launch or a permission request on the given activity.
 * navigate starts activities for the add-money, credit, support and share actions and does nothing
 * for the other constants. requestPermissions reacts only to CALL_DRIVER. Both return at once when
 * the action or the activity is null, and data a case needs, such as a booking id or share text,
 * arrives in the optional Bundle.
 */
package yoda.rearch.core.rideservice.trackride;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;

import java.util.HashMap;

import yoda.utils.ObjectsUtils;

public class TrackRideNavigator {

    public enum TrackRideAction {
        SEARCH,
        OLA_CREDIT_ONBOARDING,
        OLA_CREDIT_CLEAR_DUES,
        OLA_CREDIT_RECOVERY_SOFT,
        ADD_OLA_MONEY,
        CALL_DRIVER,
        SUPPORT,
        SHARE,
        CANCEL_RIDE,
        SHARE_ROUTE_INFO,
        MESSAGE_DRIVER,
        SMART_REPLY,
        VIEW_ALL_OFFERS,
        VIEW_SELECTED_OFFER,
        OLA_CREDIT_NUDGE_ACTIVATION,
        OLA_CREDIT_FTUX_ACTIVATION,
        PICKUP_NOTES_BOTTOM_SHEET,
        WEATHER_CARD
    }

    /**
     * Callback through which UI code reports an action with its bundle; the bundle may be null,
     * which navigate tolerates.
     */
    public interface TrackRideActionListener {
        void onAction(TrackRideAction action, Bundle bundle);
    }

    public static void navigate(TrackRideAction action, FragmentActivity activity, Bundle bundle) {
        if (!ObjectsUtils.isNonNull(action) || !ObjectsUtils.isNonNull(activity)) {
            return;
        }

        switch (action) {
            case ADD_OLA_MONEY:
                Intent olaMoneyIntent = new Intent(activity, OlaMoneyActivity.class);
                olaMoneyIntent.putExtra("launch_state", "add_money");
                olaMoneyIntent.putExtra("show_biometric", true);
                olaMoneyIntent.putExtra("source", "track_ride");
                // Launched for a result under request code 120, so the outcome returns to the
                // activity's onActivityResult with that code.
                activity.startActivityForResult(olaMoneyIntent, 120);
                break;

            // Opens the postpaid screen with only the biometric extra, unlike the clear-dues case
            // below, which also passes launch_state 3 and a source.
            case OLA_CREDIT_RECOVERY_SOFT:
                Intent olaCreditIntent = new Intent(activity.getBaseContext(), OMPostpaidActivity.class);
                olaCreditIntent.putExtra("show_biometric", true);
                activity.startActivity(olaCreditIntent);
                break;

            // The three credit-acceptance cases build the same intent and differ only in the
            // source string and in whether a result is awaited, under code 122 for the nudge and
            // 123 for FTUX.
            case OLA_CREDIT_ONBOARDING:
                Intent intent = OlaClient.buildAcceptCreditIntent(activity, "Track_ride", UserProfile.getInstance(activity).ppUrlConfig());
                activity.startActivity(intent);
                break;

            case OLA_CREDIT_NUDGE_ACTIVATION:
                Intent nudgeIntent = OlaClient.buildAcceptCreditIntent(activity, "bottomsheet", UserProfile.getInstance(activity).ppUrlConfig());
                activity.startActivityForResult(nudgeIntent, 122);
                break;

            case OLA_CREDIT_FTUX_ACTIVATION:
                Intent ftuxIntent = OlaClient.buildAcceptCreditIntent(activity, "ftux", UserProfile.getInstance(activity).ppUrlConfig());
                activity.startActivityForResult(ftuxIntent, 123);
                break;

            case OLA_CREDIT_CLEAR_DUES:
                Intent clearDuesIntent = new Intent(activity.getBaseContext(), OMPostpaidActivity.class);
                // launch_state is an int here, while the add-money case passes a String under the
                // same key name.
                clearDuesIntent.putExtra("launch_state", 3);
                clearDuesIntent.putExtra("source", "Track_ride");
                clearDuesIntent.putExtra("show_biometric", true);
                activity.startActivity(clearDuesIntent);
                break;

            // Bundle keys are read only when a bundle exists. Booking id and brand are added after
            // the device and user info, and only when non-empty.
            case SUPPORT:
                String bookingId = null;
                String brand = null;
                if (bundle != null) {
                    bookingId = bundle.getString("booking_id");
                    brand = bundle.getString("brand");
                }
                DataManager manager = DataManager.getInstance(activity.getBaseContext());
                HashMap<String, String> map = new HashMap<>();
                SelfServeHelper helper = new SelfServeHelper();
                helper.addDeviceInfo(manager, map);
                helper.addUserInfo(manager, map);
                if (ObjectsUtils.isNotEmpty(bookingId)) {
                    map.put("booking_id", bookingId);
                }
                if (ObjectsUtils.isNotEmpty(brand)) {
                    map.put("brand", brand);
                }
                helper.openPage(activity, "track ride", map);
                break;

            // A null bundle or a missing share_text leaves EXTRA_TEXT null; the chooser titled
            // Share lets the user pick the target app.
            case SHARE:
                String shareText = null;
                if (bundle != null) {
                    shareText = bundle.getString("share_text");
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                activity.startActivity(Intent.createChooser(sendIntent, "Share"));
        }

    }

    /**
     * Only CALL_DRIVER triggers a request, passing the permissions and launcher straight to
     * PermissionController without a primer screen; any other action returns with no effect.
     */
    public static void requestPermissions(TrackRideAction action, FragmentActivity activity, Bundle bundle, String[] permissionsArray, ActivityResultLauncher<String[]> activityResultLauncher) {
        if (!ObjectsUtils.isNonNull(action) || !ObjectsUtils.isNonNull(activity)) {
            return;
        }

        switch (action) {
            case CALL_DRIVER:
                PermissionController.INSTANCE.requestPermissionsWithoutPrimerLaunch(permissionsArray, activityResultLauncher);
                break;
        }

    }
}
