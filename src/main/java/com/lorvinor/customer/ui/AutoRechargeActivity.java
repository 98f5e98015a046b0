/*
 * Runs the auto-recharge flow inside one fragment container. onCreate picks the first screen from
 * the launch_state extra, and the event callbacks then swap in the setup, intro,
 * transaction-history and booking-detail screens. The threshold, target, end time, standing card
 * and load amount read from the intent are kept in fields and passed to every new setup screen,
 * and BalanceSettingsEvent can overwrite the first three. The card picked through
 * BookingSelectedEvent is kept until a result for request code 100 arrives; its brand and number
 * are then copied into the reply and the activity finishes. Backing out of a visible onboarding
 * screen sends a dismissed subscription before leaving.
 */
package com.lorvinor.customer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;

import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.ui.events.BalanceSettingsEvent;
import com.lorvinor.customer.ui.events.BookingSelectedEvent;
import com.lorvinor.customer.ui.events.CardAddedEvent;
import com.lorvinor.customer.ui.events.HistoryOpenEvent;
import com.lorvinor.customer.ui.events.OnboardingIntroEvent;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.VolleyTag;

import java.util.ArrayList;
import java.util.Calendar;

public class AutoRechargeActivity extends android.support.v7.a.e {
    public static final String TAG = AutoRechargeActivity.class.getSimpleName();
    /**
     * These start from intent extras, with 0 when an extra is absent. BalanceSettingsEvent
     * replaces each one only with a positive value, and every setup fragment built afterwards
     * receives the current values.
     */
    private long balanceThreshold;
    private long balanceTarget;
    private long endTime;
    /**
     * Built only from a non-empty si_card_token, with blank brand, number, expiry and holder, so
     * CardDetail.equals can match it to listed cards only by token. Otherwise it stays null.
     */
    private CardDetail siCard;
    private int loadAmount;
    /**
     * Set by the latest BookingSelectedEvent and read in onActivityResult; it stays null if no
     * booking was selected.
     */
    private CardDetail selectedCard;
    private OlaClient client;

    /**
     * Value of the serializable launch_state extra, which chooses the first screen; setup is used
     * when the extra is missing.
     */
    public enum AutoRechargeMode {
        onboarding, setup, settings;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_recharge);
        // Preset so the caller gets RESULT_FIRST_USER unless a later path replaces it, either with
        // result code 4 from onBackPressed or with the forwarded result for request 100.
        setResult(Activity.RESULT_FIRST_USER);
        AutoRechargeMode launchActivity = AutoRechargeMode.setup;
        String cardToken = null;

        if (getIntent() != null) {
            final Intent intent = getIntent();
            if (intent.getSerializableExtra("launch_state") != null) {
                launchActivity = (AutoRechargeMode) intent.getSerializableExtra("launch_state");
            }
            // Missing extras fall back to 0, and the 0 is passed unchanged into the setup
            // fragment.
            balanceThreshold = intent.getLongExtra("balance_threshold", 0);
            balanceTarget = intent.getLongExtra("balance_target", 0);
            endTime = intent.getLongExtra("end_time", 0);
            cardToken = intent.getStringExtra("si_card_token");
            loadAmount = intent.getIntExtra("load_amount", 0);
        }

        client = OlaClient.getInstance(this);
        if (!TextUtils.isEmpty(cardToken)) {
            siCard = new CardDetail("", "", "", "", cardToken);
        }

        // Exactly one screen is placed in the container: onboarding receives only the threshold,
        // setup receives all five values, and settings takes no arguments.
        switch (launchActivity) {
            case onboarding:
                getSupportFragmentManager().a().a(R.id.fragment_container,
                        AutoRechargeOnboardingFragment.newInstance(balanceThreshold),
                        AutoRechargeOnboardingFragment.class.getSimpleName()).b();
                break;
            case setup:
                getSupportFragmentManager().a().a(R.id.fragment_container,
                        AutoRechargeSetupFragment.newInstance(balanceThreshold, balanceTarget, endTime, siCard, loadAmount),
                        AutoRechargeSetupFragment.TAG).b();
                break;
            case settings:
                getSupportFragmentManager().a().a(R.id.fragment_container, AutoRechargeSettingsFragment.newInstance()).b();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        de.greenrobot.event.c.a().a(this);
    }

    @Override
    protected void onPause() {
        de.greenrobot.event.c.a().d(this);
        super.onPause();
    }

    @Override protected void onDestroy() {
        // Cancels the client's pending requests tagged with this activity's TAG, the same tag used
        // for every request this activity sends.
        client.cancelRequestWithTag(new VolleyTag(TAG, null, null));
        super.onDestroy();
    }

    public void onEventMainThread(BalanceSettingsEvent onboardingMinEvent) {

        // A zero or negative field means "keep the stored value". For example, threshold 0 with
        // target 2000 keeps the current threshold and sets the target to 2000 before the setup
        // screen is rebuilt.
        if (onboardingMinEvent.balanceThreshold > 0) {
            balanceThreshold = onboardingMinEvent.balanceThreshold;
        }

        if (onboardingMinEvent.balanceTarget > 0) {
            balanceTarget = onboardingMinEvent.balanceTarget;
        }

        if (onboardingMinEvent.endTime > 0) {
            endTime = onboardingMinEvent.endTime;
        }

        getSupportFragmentManager().a().b(R.id.fragment_container,
                AutoRechargeSetupFragment.newInstance(balanceThreshold, balanceTarget, endTime, siCard, loadAmount),
                AutoRechargeSetupFragment.TAG).a(AutoRechargeOnboardingFragment.class.getSimpleName()).b();
    }

    public void onEventMainThread(OnboardingIntroEvent introEvent) {
        getSupportFragmentManager().a().b(R.id.fragment_container,
                AutoRechargeIntroFragment.newInstance()).a(AutoRechargeSetupFragment.TAG).b();
    }

    public void onEventMainThread(CardAddedEvent cardAddedEvent) {
        // When the setup fragment is found by its tag, its own arguments Bundle is edited in
        // place. The new card has a null token, so equals compares it by card number; it is
        // appended to card_list, and si_card is cleared. If card_list is absent, the null is
        // written back as is.
        Fragment setupFragment = getSupportFragmentManager().a(AutoRechargeSetupFragment.TAG);
        if (setupFragment != null) {
            Bundle fragmentArguments = setupFragment.getArguments();
            ArrayList<CardDetail> cardDetails = fragmentArguments.getParcelableArrayList("card_list");
            if (cardDetails != null) {
                cardDetails.add(new CardDetail(cardAddedEvent.cardBrand, cardAddedEvent.cardNumber, cardAddedEvent.expiry, cardAddedEvent.holderName, null));
            }
            fragmentArguments.putParcelableArrayList("card_list", cardDetails);
            fragmentArguments.putParcelable("si_card", null);
        }
        getSupportFragmentManager().a(AutoRechargeSetupFragment.TAG, 1);
        StringUtils.hideKeyboard(this);
    }

    public void onEventMainThread(HistoryOpenEvent event) {

        getSupportFragmentManager().a().b(R.id.fragment_container,
                TransactionHistoryFragment.newInstance(event.historyId)).a(TransactionHistoryFragment.class.getSimpleName()).b();
    }

    public void onEventMainThread(BookingSelectedEvent event) {
        // Kept for onActivityResult, which copies this card's brand and number into the result for
        // request code 100.
        selectedCard = event.selectedCard;
        getSupportFragmentManager().a().b(R.id.fragment_container,
                BookingDetailFragment.newInstance(event)
                , BookingDetailFragment.TAG).a(AutoRechargeSetupFragment.TAG).b();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
        final int itemId = item.getItemId();
        // The Up button behaves like Back, so the onboarding dismissal and the result codes set in
        // onBackPressed apply to it too; the keyboard is hidden first.
        if (itemId == android.R.id.home) {
            StringUtils.hideKeyboard(this);
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 100) {
            // A missing Intent, or one with no extras, is replaced by a fresh Intent so the card
            // extras can still be added.
            if (data == null || data.getExtras() == null) {

                data = new Intent();
            }

            if (selectedCard != null) {
                data.putExtra("card_brand", selectedCard.cardBrand);
                data.putExtra("card_number", selectedCard.cardNumber);
            }

            // Only OK and CANCELED are forwarded and close the activity. Any other result code for
            // request 100 leaves it open with the earlier result still set.
            if (resultCode == Activity.RESULT_OK) {
                setResult(resultCode, data);
                finish();
            }

            if (resultCode == Activity.RESULT_CANCELED) {

                setResult(resultCode, data);
                finish();
            }
        }
    }

    @Override public void onBackPressed() {
        if (getSupportFragmentManager() != null) {
            Fragment onboardingFragment = getSupportFragmentManager().a(AutoRechargeOnboardingFragment.class.getSimpleName());
            if (onboardingFragment != null) {
                // The dismissal is sent only when the onboarding screen is both attached and
                // showing, not merely known to the manager.
                if (onboardingFragment.isAdded() && onboardingFragment.isVisible()) {

                    // The dismissal request is built from the current threshold. For example,
                    // threshold 500 gives target 600 (threshold plus 100) and status dismissed.
                    SiUserInfoResponse request = new SiUserInfoResponse();
                    request.omSiThreshold = balanceThreshold;
                    request.omSiStatus = SiStatusEnum.dismissed;

                    // The end date is one calendar month ahead; Calendar clamps the day when the
                    // next month is shorter.
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MONTH, 1);
                    request.omSiEndDt = calendar.getTimeInMillis();

                    // target is above threshold
                    request.omSiTarget = request.omSiThreshold + 100;

                    // subscribe with dismissed status
                    client.subscribeSi(request, null, new VolleyTag(TAG, null, null));
                    // Result code 4 is reported for a dismissed onboarding.
                    setResult(4);

                    //Analytics
                    Analytics.trackEvent("si onboarding dismiss clicked");
                }
            }

            // The settings screen also reports result code 4 on Back. Only its presence by tag is
            // checked, not its visibility.
            if (getSupportFragmentManager().a(AutoRechargeSettingsFragment.class.getSimpleName()) != null) {
                setResult(4);
            }
        }

        super.onBackPressed();
    }

    /**
     * Parcelable card record that this activity puts into fragment arguments and the result
     * Intent. Any of its fields may be null or empty.
     */
    public static class CardDetail implements Parcelable {
        public String cardBrand;
        public String cardNumber;
        public String expiry;
        public String holderName;
        public String token;

        public CardDetail(String cardBrand,
                          String cardNumber,
                          String expiry,
                          String holderName,
                          String token) {
            this.cardBrand = cardBrand;
            this.cardNumber = cardNumber;
            this.expiry = expiry;
            this.holderName = holderName;
            this.token = token;
        }

        /**
         * Fields are read in the same order writeToParcel writes them (brand, number, expiry,
         * holder, token). Both methods must keep that order or the values land in the wrong
         * fields.
         */
        protected CardDetail(Parcel in) {
            cardBrand = in.readString();
            cardNumber = in.readString();
            expiry = in.readString();
            holderName = in.readString();
            token = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(cardBrand);
            dest.writeString(cardNumber);
            dest.writeString(expiry);
            dest.writeString(holderName);
            dest.writeString(token);
        }

        @SuppressWarnings("unused")
        public static final Creator<CardDetail> CREATOR = new Creator<CardDetail>() {
            @Override
            public CardDetail createFromParcel(Parcel in) {
                return new CardDetail(in);
            }

            @Override
            public CardDetail[] newArray(int size) {
                return new CardDetail[size];
            }
        };

        @Override
        public boolean equals(Object obj) {
            // Matching depends on the other object's fields. A non-empty token there is compared
            // with this token; failing that, a non-empty card number is compared with this card
            // number. For example, the token-only siCard equals a listed card with the same token
            // even though its number is blank. Cards with neither field set never compare equal.
            if (obj instanceof CardDetail) {
                if (!TextUtils.isEmpty(((CardDetail) obj).token)) {
                    return ((CardDetail) obj).token.equals(token);
                } else if (!TextUtils.isEmpty(((CardDetail) obj).cardNumber)) {
                    return ((CardDetail) obj).cardNumber.equals(cardNumber);
                }
            }
            return false;
        }
    }
}
