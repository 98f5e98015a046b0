/*
 * Runs the auto-recharge flow in one fragment container. onCreate reads the launch state and
 * amounts from the intent and adds the first screen. Event handlers then replace screens on the
 * back stack, reusing the threshold, target, end time, load amount and card kept in fields.
 * exitActivity pops the back stack before it finishes, and reports result 4 when the user leaves
 * from onboarding or settings. CardInfo is the parcelable card passed between these screens.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.events.BillFetchEvent;
import com.lorvinor.olamoneyrest.core.events.CreditCardSavedEvent;
import com.lorvinor.olamoneyrest.core.events.SiAddCreditCardEvent;
import com.lorvinor.olamoneyrest.core.events.SiOnboardContinueEvent;
import com.lorvinor.olamoneyrest.core.events.SiSettingsOnOffEvent;
import com.lorvinor.olamoneyrest.core.fragments.AddCreditCardFragment;
import com.lorvinor.olamoneyrest.core.fragments.AutoRechargeOnOffFragment;
import com.lorvinor.olamoneyrest.core.fragments.AutoRechargeSettingsFragment;
import com.lorvinor.olamoneyrest.core.fragments.AutoRechargeSetupFragment;
import com.lorvinor.olamoneyrest.core.fragments.SiOnboardingFragment;
import com.lorvinor.olamoneyrest.core.fragments.VerifyCvvFragment;

import java.io.Serializable;
/**
 * Hosts the auto-recharge (standing instruction) flow. The "launch_state" extra picks the first
 * screen: onboarding, setup or settings; the events posted by those screens (delivered
 * through the registration in BaseOMActivity) swap in the next one.
 */
public class AutoRechargeActivity extends BaseOMActivity {

    /**
     * The screen's tag, exposed as a constant.
     */
    public static final String TAG = "AutoRechargeActivity";

    /**
     * The launch states read from "launch_state".
     */
    public enum SetupState {
        onboarding, setup, settings
    }

    /**
     * The same launch states under the name used by the pass screens; matched by name.
     */
    public enum AutoRechargeActivityEnum {
        onboarding, setup, settings
    }

    /**
     * The content container, returned by getContentContainer.
     */
    private ViewGroup container;
    /**
     * These values are read once from the intent. They are passed to every setup screen the
     * activity creates, and SiOnboardContinueEvent may update them.
     */
    private long balanceThreshold;
    private long balanceTarget;
    private long endTime;
    private int loadAmount;
    private boolean kycShown;
    /**
     * Holds a token-only card built from "si_card_token", or null when that extra is missing or
     * empty.
     */
    private CardInfo siCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        // The id lets every fragment transaction below target this container.
        container.setId(ViewIds.fragmentContainer);
        setContentView(container);
        // The default result; leaving onboarding or settings by back replaces it.
        setResult(Activity.RESULT_FIRST_USER);

        // A missing or non-enum "launch_state" falls back to the setup screen.
        SetupState state = SetupState.setup;
        String cardToken = null;
        Intent intent = getIntent();
        if (intent != null) {
            Serializable launchState = intent.getSerializableExtra("launch_state");
            if (launchState instanceof Enum) {
                // Any enum is accepted by its name. A name other than onboarding, setup or
                // settings makes valueOf throw IllegalArgumentException.
                state = SetupState.valueOf(((Enum<?>) launchState).name());
            }
            // A missing amount or time reads as 0.
            balanceThreshold = intent.getLongExtra("balance_threshold", 0);
            balanceTarget = intent.getLongExtra("balance_target", 0);
            endTime = intent.getLongExtra("end_time", 0);
            loadAmount = intent.getIntExtra("load_amount", 0);
            kycShown = intent.getBooleanExtra("kyc_shown", false);
            cardToken = intent.getStringExtra("si_card_token");
        }
        // Only the token is known here; equals matches a full card with the same token.
        if (!TextUtils.isEmpty(cardToken)) {
            // The constructor also copies the token into token, and the empty brand into cardType.
            siCard = new CardInfo("", "", "", "", cardToken);
        }
        // On recreation, the fragment manager restores the screens itself, and adding one again
        // would stack a duplicate. The fields above are still read first, so events after
        // recreation have their values.
        if (savedInstanceState != null) {
            return;
        }

        Fragment fragment;
        String tag;
        switch (state) {
            case onboarding:
                fragment = SiOnboardingFragment.newInstance(balanceThreshold, kycShown);
                tag = SiOnboardingFragment.class.getSimpleName();
                break;
            case settings:
                fragment = AutoRechargeSettingsFragment.newInstance();
                tag = AutoRechargeSettingsFragment.class.getSimpleName();
                break;
            case setup:
            default:
                fragment = AutoRechargeSetupFragment.newInstance(balanceThreshold, balanceTarget, endTime, siCard, loadAmount);
                tag = AutoRechargeSetupFragment.TAG;
                break;
        }
        // The first screen is added without a back stack entry. With nothing pushed after it,
        // exitActivity goes straight to finishing.
        getSupportFragmentManager().beginTransaction().add(ViewIds.fragmentContainer, fragment, tag).commit();
    }

    @Override
    protected ViewGroup getContentContainer() {
        return container;
    }

    /**
     * Each screen is pushed under its own tag as the back stack name. This lets popBackStack(tag)
     * find it again.
     */
    private void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.fragmentContainer, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Only positive values replace the stored ones, so a partial event keeps earlier settings.
     */
    public void onEventMainThread(SiOnboardContinueEvent event) {
        if (event.balanceThreshold > 0) {
            balanceThreshold = event.balanceThreshold;
        }
        if (event.balanceTarget > 0) {
            balanceTarget = event.balanceTarget;
        }
        if (event.endTime > 0) {
            endTime = event.endTime;
        }
        // The setup screen is pushed on top, so back returns to onboarding.
        showFragment(AutoRechargeSetupFragment.newInstance(balanceThreshold, balanceTarget, endTime, siCard, loadAmount),
                AutoRechargeSetupFragment.TAG);
    }

    public void onEventMainThread(SiSettingsOnOffEvent event) {
        showFragment(AutoRechargeOnOffFragment.newInstance(event.userInfo), AutoRechargeOnOffFragment.class.getSimpleName());
    }

    public void onEventMainThread(SiAddCreditCardEvent event) {
        showFragment(AddCreditCardFragment.newInstance(), AddCreditCardFragment.class.getSimpleName());
    }

    /**
     * The saved card becomes the selected card of the setup screen, which is shown again.
     */
    public void onEventMainThread(CreditCardSavedEvent event) {
        // The card carries no token, so hashCode falls back to its number. cardType is then
        // overwritten with the event's type instead of the brand.
        CardInfo card = new CardInfo(event.cardBrand, event.cardNumber, event.expiryMonth, event.expiryYear, null);
        card.cardType = event.cardType;
        Fragment setupFragment = getSupportFragmentManager().findFragmentByTag(AutoRechargeSetupFragment.TAG);
        // Puts the card into the existing setup fragment's arguments under "si_card". If no setup
        // fragment is found, the card is not stored anywhere.
        if (setupFragment != null && setupFragment.getArguments() != null) {
            setupFragment.getArguments().putParcelable("si_card", card);
        }
        // The inclusive pop removes the add-card entry and everything above it, uncovering the
        // screen that was below it.
        getSupportFragmentManager().popBackStack(AddCreditCardFragment.class.getSimpleName(),
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void onEventMainThread(BillFetchEvent event) {
        showFragment(VerifyCvvFragment.newInstance(event), VerifyCvvFragment.class.getSimpleName());
    }

    @Override
    public void exitActivity() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Back first unwinds pushed screens, one per call.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return;
        }
        // Result code 4 tells the caller that onboarding or settings was left.
        if (fragmentManager.findFragmentByTag(SiOnboardingFragment.class.getSimpleName()) != null
                || fragmentManager.findFragmentByTag(AutoRechargeSettingsFragment.class.getSimpleName()) != null) {
            setResult(4);
        }
        super.exitActivity();
    }

    /**
     * A card offered for auto-recharge. Any field may be empty or null.
     */
    public static class CardInfo implements Parcelable {
        /**
         * equals and hashCode both use cardToken and cardNumber.
         */
        public String cardBrand;
        public String cardNumber;
        public String expiryMonth;
        public String expiryYear;
        public String cardToken;
        public String token;
        public String cardType;
        public String cardName;
        public String cardReference;

        /**
         * The token is stored in both cardToken and token, and cardType starts as the brand.
         * cardName and cardReference stay null.
         */
        public CardInfo(String cardBrand, String cardNumber, String expiryMonth, String expiryYear, String cardToken) {
            this.cardBrand = cardBrand;
            this.cardNumber = cardNumber;
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
            this.cardToken = cardToken;
            this.token = cardToken;
            this.cardType = cardBrand;
        }

        /**
         * Fields are read in the same order writeToParcel writes them. Adding a field means
         * changing both methods in step.
         */
        protected CardInfo(Parcel in) {
            cardBrand = in.readString();
            cardNumber = in.readString();
            expiryMonth = in.readString();
            expiryYear = in.readString();
            cardToken = in.readString();
            token = in.readString();
            cardType = in.readString();
            cardName = in.readString();
            cardReference = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(cardBrand);
            dest.writeString(cardNumber);
            dest.writeString(expiryMonth);
            dest.writeString(expiryYear);
            dest.writeString(cardToken);
            dest.writeString(token);
            dest.writeString(cardType);
            dest.writeString(cardName);
            dest.writeString(cardReference);
        }

        /**
         * Android uses CREATOR to rebuild cards passed in bundles, such as the "si_card" argument.
         */
        public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
            @Override
            public CardInfo createFromParcel(Parcel in) {
                return new CardInfo(in);
            }

            @Override
            public CardInfo[] newArray(int size) {
                return new CardInfo[size];
            }
        };

        /**
         * Compares by obj's token when it has one, otherwise by its card number.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof CardInfo) {
                CardInfo other = (CardInfo) obj;
                if (!TextUtils.isEmpty(other.cardToken)) {
                    // For example, if obj has token "t1", this card matches only when its own
                    // token is "t1", whatever the card numbers are.
                    return other.cardToken.equals(cardToken);
                } else if (!TextUtils.isEmpty(other.cardNumber)) {
                    // Used only when obj has no token. Two cards that both have number "4111" and
                    // no token are equal.
                    return other.cardNumber.equals(cardNumber);
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Uses the same order as equals: the token if present, then the number, and 0 when
            // both are null.
            return cardToken != null ? cardToken.hashCode() : (cardNumber != null ? cardNumber.hashCode() : 0);
        }
    }
}
