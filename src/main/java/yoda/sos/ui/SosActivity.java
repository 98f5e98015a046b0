/*
 * Runs the SOS entry screen. It builds a SosData from the launch extras and fills its texts from
 * the booking's configuration. It offers a swipe panel to ask for help, or a plain button when an
 * accessibility service is on. A completed swipe writes the contact flags back into the shared
 * extras bundle and opens the countdown screen, while the button writes the same flags, jumps to
 * the alert screen and closes this one. The contact layout and the panel-or-button choice are
 * refreshed on every resume and on accessibility changes, and a trip-support row appears only when
 * feedback data came with the launch.
 */
package yoda.sos.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import com.lorvinor.customer.ui.widgets.SosDragPanel;
import com.lorvinor.customer.utils.SharedPrefsReader;

import org.parceler.Parcels;

import java.util.HashMap;

import yoda.rearch.core.rideservice.safety.SosEmergencyAnalytics;
import yoda.rearch.models.inboxcards.FeedbackInbox;
import yoda.sos.SosEventHelper;
import yoda.sos.model.SosData;
import yoda.utils.ObjectsUtils;

public class SosActivity extends AppCompatActivity {

    private View withEmergencyContactsLayout;
    private View withoutEmergencyContactsLayout;
    private SwitchCompat notifyEmergencyContactsSwitch;
    private View addEmergencyContactsButtonWrapper;
    private SharedPrefsReader contactStore;
    /**
     * Holds the launch extras, which are later changed in place: startCountdown and openSosAlert
     * write contact flags into this same bundle before passing it on. It is null when the activity
     * was started without extras, and then the countdown path does nothing.
     */
    private Bundle extras;
    private TextView alertEmergencyContactDescription;
    /**
     * Set by registerAccessibilityListener from onCreate, which runs before onResume reads it.
     */
    private AccessibilityManager accessibilityManager;
    private Button testNeedHelpButton;
    private SosDragPanel sosDragPanel;
    private ConfigurationResponse configurationResponse;
    /**
     * Null when there were no extras; every analytics call checks it first.
     */
    private SosData sosData;
    private DataManager dataManager;

    /**
     * Routes a completed swipe to startCountdown and sends CTA taps only to analytics.
     */
    private SosDragPanel.ActionCallback sosDragPanelActionCallback = new SosActionCallback();
    /**
     * Kept as a final field so the exact listener object added in registerAccessibilityListener
     * can be removed in onDestroy; a new method reference there would not match it.
     */
    private final AccessibilityManager.AccessibilityStateChangeListener accessibilityStateChangeListener = this::onAccessibilityStateChanged;
    /**
     * Unwrapped from the feedback_data extra; when non-null it turns on the trip-support row and
     * shapes the metadata in openSupport.
     */
    private FeedbackInbox feedbackInbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos);
        extras = getIntent().getExtras();
        findViewById(R.id.closeButton).setOnClickListener(v -> onBackPressed());
        withoutEmergencyContactsLayout = findViewById(R.id.withoutEmergencyContactsLayout);
        withEmergencyContactsLayout = findViewById(R.id.withEmergencyContactsLayout);
        sosDragPanel = findViewById(R.id.need_help_panel);
        sosDragPanel.setActionCallback(sosDragPanelActionCallback);
        testNeedHelpButton = findViewById(R.id.need_help_button);
        testNeedHelpButton.setOnClickListener(this::onNeedHelpButtonClicked);
        contactStore = new SharedPrefsReader(this);
        addEmergencyContactsButtonWrapper = findViewById(R.id.addEmergencyContactsButtonWrapper);
        addEmergencyContactsButtonWrapper.setOnClickListener(this::onAddContactsClicked);

        notifyEmergencyContactsSwitch = findViewById(R.id.notifyEmergencyContactsSwitch);
        alertEmergencyContactDescription = findViewById(R.id.alertEmergencyContactdescription);
        // Keeps the description text in step with the switch and announces the new text for screen
        // readers.
        notifyEmergencyContactsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                alertEmergencyContactDescription.setText(R.string.alert_contacts_desc);
                AccessibilityUtils.announceResId(alertEmergencyContactDescription, R.string.alert_contacts_desc);
            } else {
                alertEmergencyContactDescription.setText(R.string.dont_alert_contacts_desc);
                AccessibilityUtils.announceResId(alertEmergencyContactDescription, R.string.dont_alert_contacts_desc);
            }
        });

        TextView addEmergencyContactsButton = findViewById(R.id.addEmergencyContactsButton);
        addEmergencyContactsButton.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_add),
                null, null, null);
        dataManager = DataManager.getInstance(this);
        // Without extras, sosData and feedbackInbox stay null; later code checks both before use.
        if (extras != null) {
            sosData = new SosData(extras);
            feedbackInbox = Parcels.unwrap(extras.getParcelable("feedback_data"));
        }

        // bindSosTexts and setupTripSupport both read this configuration, so it must be loaded
        // before them. It may be null, and both methods then fall back to string resources.
        this.configurationResponse = ((OlaApp) getApplication()).getDataManager2().getCurrentBooking().getConfigurationResponse();
        bindSosTexts();
        if (feedbackInbox != null)
            setupTripSupport();

        // Must run here, because onResume calls accessibilityManager.isEnabled() right after
        // onCreate and would fail with the field unset.
        registerAccessibilityListener();
        AccessibilityUtils.postFocusEvent(testNeedHelpButton);
        AccessibilityUtils.postHoverEvent(testNeedHelpButton);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 10001 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Both checks repeat on every resume. Accessibility may have been switched while the
        // screen was away, and contacts may have been added in AddEmergencyContactActivity, which
        // returns through here.
        super.onResume();
        setNeedHelpVisible(accessibilityManager.isEnabled());
        updateContactsLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The arrow animation runs only while the screen is started; onStop stops what onStart
        // began.
        if (sosDragPanel != null) {
            sosDragPanel.startArrow();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sosDragPanel != null) {
            sosDragPanel.stopArrow();
        }
    }

    @Override
    protected void onDestroy() {
        // The listener exists only once registerAccessibilityListener has run, so the check avoids
        // a call on an unset manager.
        if (accessibilityManager != null) {
            accessibilityManager.removeAccessibilityStateChangeListener(accessibilityStateChangeListener);
        }
        super.onDestroy();
    }

    private void onNeedHelpButtonClicked(View view) {
        openSosAlert();
    }

    private void onSupportCtaClicked(View view) {
        openSupport();
    }

    /**
     * visible means an accessibility service is on, and the drag gesture is replaced by a plain
     * button. INVISIBLE rather than GONE keeps the space of both views in the layout. Each call
     * also records the current state, including touch exploration, in analytics.
     */
    private void setNeedHelpVisible(boolean visible) {
        SosEmergencyAnalytics.trackAccessibilityState(visible, accessibilityManager.isTouchExplorationEnabled());
        if (visible) {
            sosDragPanel.setVisibility(View.INVISIBLE);
            testNeedHelpButton.setVisibility(View.VISIBLE);
        } else {
            sosDragPanel.setVisibility(View.VISIBLE);
            testNeedHelpButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets only the bottom margin of both contact layouts to the dk_margin_0 dimension, copying
     * the other three margins back unchanged; it is called when the support row is set up.
     */
    private void applyBottomMargins() {
        ViewGroup.MarginLayoutParams emergencyLayoutParams = (ViewGroup.MarginLayoutParams) withEmergencyContactsLayout.getLayoutParams();
        int margin = (int)getResources().getDimension(R.dimen.dk_margin_0);
        emergencyLayoutParams.setMargins(emergencyLayoutParams.leftMargin, emergencyLayoutParams.topMargin, emergencyLayoutParams.rightMargin, margin);
        withEmergencyContactsLayout.setLayoutParams(emergencyLayoutParams);
        ViewGroup.MarginLayoutParams withoutEmergencyLayoutParams = (ViewGroup.MarginLayoutParams) addEmergencyContactsButtonWrapper.getLayoutParams();
        withoutEmergencyLayoutParams.setMargins(withoutEmergencyLayoutParams.leftMargin, withoutEmergencyLayoutParams.topMargin, withoutEmergencyLayoutParams.rightMargin, margin);
        addEmergencyContactsButtonWrapper.setLayoutParams(withoutEmergencyLayoutParams);
    }

    /**
     * The row starts with an empty message, which the check below hides, and the get_support CTA
     * text. When the configuration carries tripSummarySos.sosSupport, its text and ctaText replace
     * both defaults together.
     */
    private void setupTripSupport() {
        applyBottomMargins();
        View supportView = findViewById(R.id.safety_support_layout);
        supportView.setVisibility(View.VISIBLE);
        AppCompatTextView supportText = supportView.findViewById(R.id.support_text);
        AppCompatTextView supportCtaView = supportView.findViewById(R.id.support_cta_view);
        String supportTextValue = "";
        String supportCtaTextValue = getResources().getString(R.string.get_support);
        if (configurationResponse != null) {
            if (configurationResponse.tripSummarySos != null) {
                if (configurationResponse.tripSummarySos.sosSupport != null) {
                    supportTextValue = configurationResponse.tripSummarySos.sosSupport.text;
                    supportCtaTextValue = configurationResponse.tripSummarySos.sosSupport.ctaText;
                }
            }
        }

        // A message that ObjectsUtils.isNotEmpty rejects hides the text view with GONE, while the
        // CTA is always shown.
        if (ObjectsUtils.isNotEmpty(supportTextValue)) {
            supportText.setText(supportTextValue);
            supportText.setVisibility(View.VISIBLE);
        } else {
            supportText.setVisibility(View.GONE);
        }
        supportCtaView.setText(supportCtaTextValue);
        supportCtaView.setOnClickListener(v -> onSupportCtaClicked(v));

    }

    /**
     * Each of the three texts uses the configuration value when it is non-empty and the string
     * resource otherwise. Only the CTA text is upper-cased, and only when it comes from the
     * configuration; the resource text is used as written.
     */
    private void bindSosTexts() {
        String buttonDescText = getResources().getString(R.string.emergency_cta);
        if (ObjectsUtils.isNonNull(configurationResponse) && ObjectsUtils.isNotEmpty(configurationResponse.sosCtaText))
            buttonDescText = configurationResponse.sosCtaText.toUpperCase();
        sosDragPanel.setCtaText(buttonDescText);

        String headerTextDesc = getResources().getString(R.string.emergency_header);
        if (ObjectsUtils.isNonNull(configurationResponse) && ObjectsUtils.isNotEmpty(configurationResponse.sosHeader))
            headerTextDesc = configurationResponse.sosHeader;
        ((TextView) findViewById(R.id.emergencyHeader)).setText(headerTextDesc);

        String footerDescText = getResources().getString(R.string.emergency_desc);
        if (ObjectsUtils.isNonNull(configurationResponse) && ObjectsUtils.isNotEmpty(configurationResponse.sosFooter))
            footerDescText = configurationResponse.sosFooter;
        ((TextView) findViewById(R.id.buttonDescription)).setText(footerDescText);
    }

    private void registerAccessibilityListener() {
        accessibilityManager = AccessibilityUtils.getAccessibilityManager(OlaApp.appContext);
        accessibilityManager.addAccessibilityStateChangeListener(accessibilityStateChangeListener);
    }

    private void onAccessibilityStateChanged(boolean enabled) {
        setNeedHelpVisible(enabled);
    }

    private void onAddContactsClicked(View view) {
        if (sosData != null)
            SosEventHelper.logAddEmergencyContacts(sosData, currentLocation());
        Intent i = new Intent(this, AddEmergencyContactActivity.class);
        startActivity(i);
    }

    /**
     * A swipe and a CTA tap do different things: a finished swipe starts the countdown, while a
     * tap on the CTA is only logged and starts nothing.
     */
    private class SosActionCallback implements SosDragPanel.ActionCallback {

        @Override
        public void onSwipeCompleted() {
            startCountdown(sosDragPanel);
        }

        @Override
        public void onCtaClicked() {
            if (sosData != null)
                SosEventHelper.logNeedHelpClicked(sosData, notifyEmergencyContactsSwitch.isChecked(), hasEmergencyContacts(), currentLocation());
        }
    }

    /**
     * Contacts are notified only if the switch is on and at least one contact is stored; for
     * example, the switch on with a count of 0 gives notify_contacts false. The flags are written
     * into the shared extras, so the countdown screen and any SosData rebuilt from that bundle see
     * them. With null extras nothing starts and nothing is logged. This screen stays open
     * underneath.
     */
    private void startCountdown(View viewInTransition) {
        boolean hasEmergencyContacts = hasEmergencyContacts();
        boolean shouldNotifyContacts = notifyEmergencyContactsSwitch.isChecked() && hasEmergencyContacts;

        if (extras != null) {
            extras.putBoolean("has_emergency_contacts", hasEmergencyContacts);
            extras.putBoolean("notify_contacts", shouldNotifyContacts);
            SosCountdownActivity.startWithSharedElement(viewInTransition, this, extras);
            if (sosData != null)
                SosEventHelper.logNeedHelpSwiped(sosData, shouldNotifyContacts, hasEmergencyContacts, currentLocation());
        }
    }

    /**
     * Uses the same flag rules as startCountdown, but the alert screen starts even without extras.
     * finish() closes this screen, so going back does not return here.
     */
    private void openSosAlert() {
        boolean hasEmergencyContacts = hasEmergencyContacts();
        if (extras != null) {
            extras.putBoolean("has_emergency_contacts", hasEmergencyContacts);
            extras.putBoolean("notify_contacts", notifyEmergencyContactsSwitch.isChecked() && hasEmergencyContacts);
        }
        Intent alertIntent = new Intent(this, SosAlertActivity.class);
        if (extras != null)
            alertIntent.putExtras(extras);
        startActivity(alertIntent);
        finish();
    }


    private Location currentLocation() {
       return dataManager.getLocation();
    }

    /**
     * A contact exists when the stored emergency_contact_count is above 0; the count is read from
     * contactStore on each call and is never cached here.
     */
    private boolean hasEmergencyContacts() {
        return contactStore.readInt("emergency_contact_count") > 0;
    }

    /**
     * Exactly one of the two layouts is shown. Tapping the row toggles the switch only while
     * contacts exist; otherwise the listener is cleared.
     */
    private void updateContactsLayout() {
        if (hasEmergencyContacts()) {
            withEmergencyContactsLayout.setVisibility(View.VISIBLE);
            withoutEmergencyContactsLayout.setVisibility(View.GONE);
            withEmergencyContactsLayout.setOnClickListener(this::toggleNotifySwitch);
        } else {
            withoutEmergencyContactsLayout.setVisibility(View.VISIBLE);
            withEmergencyContactsLayout.setVisibility(View.GONE);
            withEmergencyContactsLayout.setOnClickListener(null);
        }
    }

    private void toggleNotifySwitch(View v) {
        notifyEmergencyContactsSwitch.toggle();
    }

    /**
     * Builds the self-serve metadata from device and user info, plus booking_id and, under
     * "brand", the categoryId from the feedback when those are non-empty. A selected safety reason
     * with feedback present opens the page named by safety_param and adds ss_act; any other case
     * opens "my rides". Nothing opens when extras are null. On the support-CTA path that cannot
     * happen, because feedbackInbox, which makes the CTA visible, only comes from extras.
     */
    public void openSupport() {
        HashMap<String, String> metaMap = new HashMap<>();
        SelfServeHelper selfServeHelper = new SelfServeHelper();
        DataManager dataManager = DataManager.getInstance(this);
        selfServeHelper.addDeviceInfo(dataManager, metaMap);
        selfServeHelper.addUserInfo(dataManager, metaMap);
        SosEmergencyAnalytics.trackSupportScreenClicked();
        boolean isFromSafety= false;
        String safetyParamString = "";
        String categoryId;
        String safetyParam = "";
        if (ObjectsUtils.isNonNull(feedbackInbox)) {
            String rideId = feedbackInbox.bookingId;
            if (ObjectsUtils.isNotEmpty(rideId))
                metaMap.put("booking_id", rideId);
            categoryId = feedbackInbox.categoryId;
            if (ObjectsUtils.isNotEmpty(categoryId))
                metaMap.put("brand", categoryId);
        }

        if (extras != null) {
            isFromSafety = extras.getBoolean("is_safety_reason_selected");
            safetyParamString = extras.getString("safety_param_string");
            safetyParam = extras.getString("safety_param");

            if (isFromSafety && ObjectsUtils.isNonNull(feedbackInbox)) {
                metaMap.put("ss_act", safetyParamString);
                selfServeHelper.openPage(this, safetyParam, metaMap);
            } else {
                selfServeHelper.openPage(this, "my rides", metaMap);
            }
        }

    }
}
