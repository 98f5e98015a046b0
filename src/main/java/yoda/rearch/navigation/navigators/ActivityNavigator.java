/*
 * Opens screens that live outside the fragment hosts by switching on a NavCommand's destination.
 * Insurance, support, the COVID page and the QR scanner each get their own launch path. Every
 * other destination is started as an explicit activity intent with the command's bundle as extras.
 */
package yoda.rearch.navigation.navigators;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.ui.BaseAppcompatActivity;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.qrcode_reader.AnalyticsTracker;
import com.lorvinor.qrcode_reader.QRScanner;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

import yoda.analytics.Analytics;
import yoda.rearch.navigation.core.NavCommand;
import yoda.utils.ObjectsUtils;

public class ActivityNavigator {

    private final AppCompatActivity activity;
    private OlaClient olaClient;
    private final DataManager dataManager;

    /**
     * The application context is cast to the app class to get its data manager, so this throws a
     * ClassCastException under any other application class.
     */
    public ActivityNavigator(BaseAppcompatActivity activity) {
        this.activity = activity;
        this.olaClient = OlaClient.getInstance(activity);
        this.dataManager = ((OlaApp) activity.getApplicationContext()).getDataManager2();
    }

    private void openInsurance(NavCommand navCommand) {
        // Starts the client's source intent only when some activity resolves it; otherwise nothing
        // happens.
        Intent intent = olaClient.buildSourceIntent(activity, null);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    private void openCovid(String covidUrl, String countryCode){
        SelfServeHelper.openOlaHub(activity, covidUrl, countryCode);
    }

    private void openSupport() {
        // Device info is added before user info into one attribute map, which is passed along with
        // the fixed string hamburger.
        HashMap<String, String> attrsMap = new HashMap<>();
        SelfServeHelper selfServeHelper = new SelfServeHelper();
        selfServeHelper.addDeviceInfo(dataManager, attrsMap);
        selfServeHelper.addUserInfo(dataManager, attrsMap);
        selfServeHelper.openPageForResult(activity, "hamburger", attrsMap);
    }

    public void navigate(NavCommand navCommand, String requestedFor) {
        switch (navCommand.getDestination()) {
            case INSURANCE:
                openInsurance(navCommand);
                break;
            case SUPPORT:
                openSupport();
                break;
            case COVID_19:
                Bundle bundle = navCommand.getBundle();
                // The empty strings are kept only when there is no bundle; with a bundle, a
                // missing key yields null from getString.
                String covidUrl = "", countryCode="";
                if (bundle != null){
                    covidUrl = bundle.getString("COVID_URL");
                    countryCode = bundle.getString("COUNTRY_CODE");
                }
                openCovid(covidUrl, countryCode);
                break;
            case SCAN_QR:
                Bundle source = navCommand.getBundle();
                // Without a bundle the scanner is not started and nothing else happens.
                if (ObjectsUtils.isNonNull(source)) {
                    // Forwards the scanner's analytics events, with or without properties, to
                    // Analytics; it is set before the scanner starts.
                    QRScanner.setAnalytics(new AnalyticsTracker() {
                        @Override
                        public void trackEventWithParams(@NotNull String eventName, @NotNull HashMap<String, String> properties) {
                            Analytics.trackEvent(eventName, properties);
                        }

                        @Override
                        public void trackEvent(@NotNull String eventName) {
                            Analytics.trackEvent(eventName);
                        }
                    });
                    QRScanner.startScanner(activity, 126, source);
                }
                break;
            default:
                // Default path: an explicit intent to the destination's defined class, carrying
                // the command's bundle as extras when one is present.
                final Intent activityIntent = new Intent(activity, navCommand.getDestination().getDefinedClass());
                if (navCommand.getBundle() != null) {
                    activityIntent.putExtras(navCommand.getBundle());
                }
                activity.startActivity(activityIntent);
        }
    }

}
