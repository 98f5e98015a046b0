/*
 * Shows an upsell offer as a bottom sheet, built from parcelled arguments, and reports the user's
 * choice through the activity-scoped RideServiceViewModel. onCreate reads the arguments into
 * fields. onViewCreated finds the views, binds each section from the sheet data, and only then
 * sets up the BottomSheetBehavior, so the measured height includes the bound content. A button
 * click posts an upsell event or analytics parameters to the view model, then watches its
 * selection flag until a non-null result arrives. That result hides the sheet. The hidden-state
 * callback then decides whether to re-enable booking, hides the scrim and removes the fragment.
 */
package yoda.rearch.upsell;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;
import com.lorvinor.customer.insurance.utils.AddOnSelfServeHandler;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.select.ui.CommonWebViewActivity;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.DeepLinkHandler;
import com.lorvinor.customer.utils.StringUtils;
import com.squareup.phrase.Phrase;

import daltetia.buttons.LoaderButton;
import daltetia.upsell.HeroSectionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.models.UpsellInfo;
import yoda.rearch.models.pricing.ControlSectionData;
import yoda.rearch.models.pricing.CtaSectionData;
import yoda.rearch.models.pricing.HeroSectionData;
import yoda.rearch.models.pricing.PlanSelectorSectionData;
import yoda.rearch.models.pricing.PriceSelectorSectionData;
import yoda.rearch.models.pricing.UpSellBottomSheetData;
import yoda.rearch.models.pricing.UpsellBenefitItemData;
import yoda.rearch.models.pricing.UpsellBenefitSectionData;
import yoda.rearch.models.pricing.UpsellTermsAndConditionData;
import yoda.rearch.upsell.donation.DonationAmountAdapter;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

/**
 * Receives debounced clicks for the scrim, close button and both CTA buttons, toggles of the
 * control switch, and back presses, all through this one instance.
 */
public class UpsellFragment extends BaseFragment implements DebounceClickListener, CompoundButton.OnCheckedChangeListener, BackPressListener {

    /**
     * Obtained from the activity, so its LiveData and the upsellShown flag are shared with
     * whatever else in that activity uses the same view model.
     */
    private RideServiceViewModel viewModel;

    /**
     * Read from the "up_sell_data" argument and possibly null; the section getters then return
     * null, and most binders hide their layout.
     */
    private UpSellBottomSheetData bottomSheetData;

    private ViewGroup bottomSheetView;

    /**
     * Assigned only in bindCta, so it stays null when the sheet data has no CTA section; the click
     * handler checks it before disabling buttons.
     */
    private LoaderButton positiveButton;

    private LoaderButton negativeButton;

    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Measured height of the fragment's root view, taken in setupBottomSheet and compared with the
     * peek height in adjustViewHeight.
     */
    private int contentHeight;

    private SwitchCompat consentSwitch;

    private String donationAmount, packageId = "", categoryId, upsellType,serviceId,source,totalFareWithAddon;

    /**
     * CTA label after placeholder substitution; it is sent with positive-click analytics, and
     * updateDonationButton only acts when it is non-null.
     */
    private String positiveButtonText;

    private View parentView;

    /**
     * True only when the CTA section's flag is explicitly true; a negative click then hides the
     * sheet at once instead of waiting for a consent result.
     */
    private boolean disableUpdateConsent = false;

    /**
     * Scaled with the sheet's slide offset and shown or hidden by adjustViewHeight.
     */
    private FloatingActionButton closeFab;

    /**
     * -1 means no amount picked. When arguments exist, onCreate replaces it with the stored value,
     * which stays -1 when that key is absent.
     */
    private int selectedPricePosition = -1;

    /**
     * Set when hiding the sheet should also try to re-enable booking; the STATE_HIDDEN callback
     * reads it and clears it.
     */
    private boolean hasPendingAction = false;

    /**
     * Builds the payload posted on the upsell info LiveData for positive clicks and for switch
     * toggles.
     */
    private UpsellInfo createUpsellInfo(String packageId, String upsellType){
        UpsellInfo upsellInfo = new UpsellInfo();
        upsellInfo.packageId = packageId;
        upsellInfo.setUpsellType(upsellType);
        return upsellInfo;
    }
    /**
     * BottomSheetBehavior reports offsets from -1 when hidden, through 0 at the peek height, to 1
     * when expanded; the check drops any value outside that range.
     */
    private void applySlideScale(float slideOffset) {
        if(slideOffset>=-1.0f && slideOffset<=1.0f){
            applyFabScale(slideOffset);
        }
    }

    private void applyFabScale(float slideOffset){
        // For example, an offset of -0.5 (half hidden) gives a scale of 0.5, and 0 at the peek
        // height gives 1. Positive offsets give scales above 1, which are skipped, so the button
        // keeps its last scale while the sheet expands.
        float scale = slideOffset+1;
        if(scale>=0.0f && scale<=1.0f) {
            closeFab.setScaleX(scale);
            closeFab.setScaleY(scale);
        }
    }

    /**
     * Runs the add-on specific bookkeeping first. It then waits for the consent result only when
     * the upsell was shown and consent updates are allowed; otherwise it hides the sheet straight
     * away.
     */
    private void handleNegativeClick(View buttonView){
        resolveInsuranceNoAction();

        if((viewModel.upsellShown)&&(!disableUpdateConsent)) {
            negativeButton.setLoading(true);
            negativeButton.setLoaderColor(buttonView.getResources().getColor(R.color.dk_black_86));
            observeConsentResult();
        }else {
            collapseSheet();
        }
    }

    /**
     * For insurance, records a declined event with no price. For a pass subscription, it only
     * marks a pending action, so that hiding the sheet re-enables booking. Other types do nothing
     * here.
     */
    private void resolveInsuranceNoAction(){
        String addOnType = getAddOnType();

        if("insurance".equalsIgnoreCase(addOnType)){
            trackUpsellEvent(packageId,false,null,true);
        } else if("pass_subscription".equalsIgnoreCase(addOnType)){
            hasPendingAction = true;
        }
    }

    /**
     * Donation is matched with an exact, case-sensitive comparison, while insurance ignores case.
     */
    private void handlePositiveResult(){
        if("donation".equals(getAddOnType())){
            donationTrack();
            // donationAmount came from the selected adapter entry; the positive button stays
            // disabled until one is picked, so it is set by this point.
            trackUpsellEvent(packageId, true, donationAmount, false);
            // Stores the chosen amount's index in the shared view model so other code can read the
            // selection.
            viewModel.setCategoryIndex(selectedPricePosition);
        } else if("insurance".equalsIgnoreCase(getAddOnType())){
            trackUpsellEvent(packageId, true, null, false);
        }
    }

    /**
     * Must run after bindSections. It uses the same peek height that capped the sheet in
     * onViewCreated, and it measures the bound layout to get contentHeight.
     */
    private void setupBottomSheet(View view){

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);

        bottomSheetBehavior.setPeekHeight(getPeekHeight());

        // Width is forced to the screen width and height may grow up to the screen height. The
        // measured height is therefore the content's natural height, capped at one screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(DeviceInfo.getScreenWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(DeviceInfo.getScreenHeight(), View.MeasureSpec.AT_MOST));

        contentHeight = view.getMeasuredHeight();

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float offeset) {
                applySlideScale(offeset);
            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Hiding is the single exit path: collapseSheet, the scrim, the close button and
                // consent results all end here.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    if(hasPendingAction){
                        boolean isUpsellBlocked=false;
                        // The blocked event may hold no value yet; peekContent reads it without
                        // marking the event as handled.
                        if(viewModel.getBlockedEvent().getValue()!=null) {
                            isUpsellBlocked = viewModel.getBlockedEvent().getValue().peekContent();
                        }
                        if(!isUpsellBlocked) {
                            viewModel.getBookingEnabledLive().setValue(true);//no blocker found so set button as enabled
                        }
                        // Resets the block after reading it, so a later sheet starts with booking
                        // unblocked.
                        viewModel.getBlockedEvent().setValue(new Event<>(false));
                        hasPendingAction = false;
                    }
                    // Hides the dimmed parent as well, since only the sheet itself was hidden by
                    // the behavior.
                    parentView.setVisibility(View.GONE);
                    // Removal is skipped when the navigator no longer holds this fragment, for
                    // example after a back press has already popped it.
                    if (getNavigator().containsFragment(UpsellFragment.class)) {
                        getNavigator().removeFragment(UpsellFragment.this);
                    }
                }
            }
        });

    }

    /**
     * Returns null without sheet data. Callers compare with the literal first, so a null type
     * simply matches nothing.
     */
    private String getAddOnType(){
        if(bottomSheetData!=null){
            return bottomSheetData.getUpsellAddOnType();
        }
        return null;
    }
    /**
     * Sends the benefits click to analytics, then opens the add-on details page through
     * AddOnSelfServeHandler, passing the package id, the category id and the insurance URL.
     */
    private void openBenefitDetails(View v) {
        UpsellAnalytics.trackAddonBenefitsClick(upsellType,packageId,source);
        AddOnSelfServeHandler addOnSelfServeHandler = new AddOnSelfServeHandler.Builder()
                .setContext(getContext())
                .setPackageId(packageId)
                .setCarCategory(String.valueOf(false))
                .setConsentStatus("consent_sheet")
                .setShowEditableConsent(categoryId)
                .setUrl(AddOnSelfServeHandler.getInsuranceUrl())
                .setTitle("Benefit Details")
                .build();
        addOnSelfServeHandler.open(116);

    }

    /**
     * Re-evaluates the close button whenever the layout width changes, for example on rotation.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected void onLayoutWidthChanged(int widthSpec) {
        super.onLayoutWidthChanged(widthSpec);
        adjustViewHeight();
    }

    /**
     * Peek height is screen height less 250. With a 2000 screen height the peek is 1750: content
     * of 1800 reveals the close button, while content of 1200 slides the sheet up and hides the
     * button.
     */
    private void adjustViewHeight() {
        //contentHeight is original height of upsell fragment
        if (contentHeight >= getPeekHeight()) {
            //scale to one to reveal the close button
            closeFab.animate().scaleX(1).scaleY(1).setDuration(300).start();
            closeFab.setVisibility(View.VISIBLE);

        } else {
            animateSheetIn();
            closeFab.animate().scaleX(0).scaleY(0).setDuration(300).start();
            closeFab.setVisibility(View.GONE);
        }
    }

    /**
     * Callback from DonationAmountAdapter. It stores the amount and its index, which are used
     * later for analytics and the view model, and relabels the positive button.
     */
    private void onPriceSelected(String amount, int pricePosition) {
        donationAmount = amount;
        selectedPricePosition = pricePosition;
        updateDonationButton(positiveButtonText, amount);
    }

    /**
     * Dispatches on view id. Both CTA branches lock the sheet against further taps before starting
     * work, so a second tap cannot post a second result.
     */
    @Override
    public void deBounceOnClick(View view) {
        switch (view.getId()) {
            case R.id.cta_btn_negative:
                if(positiveButton!=null) {
                    parentView.setEnabled(false);
                    negativeButton.setEnabled(false);
                    bottomSheetView.setEnabled(false);
                    negativeButton.setClickable(false);
                    positiveButton.setClickable(false);
                }
                UpsellAnalytics.trackUpsellNegativeCta(upsellType,"clicked",source,serviceId,packageId,disableUpdateConsent);
                // Clearing the flag before observing matters because LiveData replays its last
                // value to a new observer; a leftover Boolean would otherwise end the sheet at
                // once.
                viewModel.getSelectionFlag().setValue(null);
                handleNegativeClick(view);
                break;

            // Taps on the scrim and on the close button both count as an outside dismissal and
            // just hide the sheet.
            case R.id.upsell_parent:
            case R.id.fab_close:
                UpsellAnalytics.trackBottomSheetDismissed(upsellType,source,serviceId,packageId,"outside_click");

                collapseSheet();
                break;

            case R.id.cta_btn_positive:
                if(positiveButton!=null) {
                    parentView.setEnabled(false);
                    bottomSheetView.setEnabled(false);
                    negativeButton.setClickable(false);
                    positiveButton.setClickable(false);
                    positiveButton.setLoading(true);
                    positiveButton.setLoaderColor(view.getResources().getColor(R.color.dk_white));

                }

                Analytics.trackEvent("upsell_add_to_fare");
                UpsellAnalytics.trackUpsellPositiveCta(upsellType,"clicked",source,serviceId,packageId,disableUpdateConsent,positiveButtonText);
                // Posts the acceptance first, then clears the flag and starts observing, so only
                // the result produced after this post ends the sheet.
                viewModel.getUpsellInfoLive().setValue(new Event<>(createUpsellInfo(packageId,upsellType)));
                viewModel.getSelectionFlag().setValue(null);
                handlePositiveResult();
                observeConsentResult();
                break;

            default:
                break;
        }
    }



    /**
     * Uses the fragment as lifecycle owner; onConsentResult removes the observer after the first
     * non-null value.
     */
    private void observeConsentResult() {
        viewModel.getSelectionFlag().observe(this, this::onConsentResult);
    }

    /**
     * Null values come from this class's own resets and are ignored. A Boolean result decides the
     * pending action and then hides the sheet.
     */
    private void onConsentResult(Boolean consentStatus) {
        if (consentStatus != null) {
            hasPendingAction = false;
            if (viewModel.upsellShown) {
                // Booking is re-enabled on hide unless the service is outstation and consent was
                // declined. For example, serviceId "outstation" with false leaves hasPendingAction
                // false.
                if (!"outstation".equalsIgnoreCase(serviceId) || consentStatus) {
                    hasPendingAction = true;
                }
                // Cleared so that a later negative click in this flow hides the sheet immediately
                // instead of waiting again.
                viewModel.upsellShown = false;
            }
            collapseSheet();
            viewModel.getSelectionFlag().removeObservers(this);
        }
    }

    /**
     * Each toggle, including one caused by setChecked in bindControlSwitch, posts a new upsell
     * info event carrying the package id and upsell type.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("consent_checked_state", isChecked);
        viewModel.getUpsellInfoLive().setValue(new Event<>(createUpsellInfo(packageId,upsellType)));
    }

    /**
     * Consumes the back press and pops the back stack directly, without going through the sheet's
     * hidden-state cleanup.
     */
    @Override
    public boolean onBackPressed() {
        UpsellAnalytics.trackBottomSheetDismissed(upsellType,source,serviceId,packageId,"back_button_click");
        if(getFragmentManager()!=null) {
            getFragmentManager().popBackStack();
        }
        return true;
    }

    /**
     * Only a fixed pixel height is capped. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative,
     * so they never exceed the limit and stay unchanged.
     */
    private void limitSheetHeight(int maxHeight) {
        ViewGroup.LayoutParams params = bottomSheetView.getLayoutParams();
        if (params.height > maxHeight) {
            params.height = maxHeight;
            bottomSheetView.setLayoutParams(params);
        }
    }

    /**
     * Starts the sheet one full measured height below its resting place and slides it to zero over
     * 300 ms, for a sheet shorter than the peek height.
     */
    private void animateSheetIn() {
        int height = bottomSheetView.getMeasuredHeight();
        ValueAnimator animator = ObjectAnimator.ofFloat(bottomSheetView, "translationY", height, 0);
        animator.setDuration(300);
        animator.start();
    }

    //bind UI-----------------------------------------------------------------------------------------------

    private void bindSections(View view, UpSellBottomSheetData bottomSheetData) {
        // bindCta must run before bindPriceSelector, because the price selector disables the
        // positive button that bindCta assigns.
        bindHero(view, getHeroSection(bottomSheetData));
        bindControl(view, getControlSection(bottomSheetData));
        bindPlanSelector(view, getPlanSelectorSection(bottomSheetData));
        bindCta(view, getCtaSection(bottomSheetData));
        bindPriceSelector(view, getPriceSelectorSection(bottomSheetData));
        bindBenefits(view, getBenefitSection(bottomSheetData));
        bindTerms(view, getTermsSection(bottomSheetData));
    }

    private HeroSectionData getHeroSection(UpSellBottomSheetData bottomSheetData) {
        return bottomSheetData != null ? bottomSheetData.getHeroSectionData() : null;
    }

    /**
     * A null hero section hides the hero layout; otherwise its title, description, image URL and
     * link text go to HeroSectionView in one UI model.
     */
    private void bindHero(View view, HeroSectionData heroSectionData) {
        if (heroSectionData != null) {
            HeroSectionView heroSectionView = view.findViewById(R.id.upsell_hero_layout);
            HeroSectionView.HeroViewUiModel heroViewUiModel = new HeroSectionView.HeroViewUiModel();
            heroViewUiModel.title = heroSectionData.getTitle();
            heroViewUiModel.description = heroSectionData.getDescription();
            heroViewUiModel.bannerUrl = heroSectionData.getImageUrl();
            heroViewUiModel.linkText = heroSectionData.getLinkText();
            heroSectionView.setHeroUiData(heroViewUiModel);
        } else view.findViewById(R.id.upsell_hero_layout).setVisibility(View.GONE);
    }

    private ControlSectionData getControlSection(UpSellBottomSheetData bottomSheetData) {
        return bottomSheetData != null ? bottomSheetData.getControlSectionData() : null;
    }

    private List<PlanSelectorSectionData> getPlanSelectorSection(UpSellBottomSheetData bottomSheetData) {
        return bottomSheetData != null ? bottomSheetData.getPlanSelectorSectionData() : null;
    }

    private PriceSelectorSectionData getPriceSelectorSection(UpSellBottomSheetData bottomSheetData) {
        return bottomSheetData != null ? bottomSheetData.getPriceSelectorSectionData() : null;
    }

    private CtaSectionData getCtaSection(UpSellBottomSheetData bottomSheetData) {
        return bottomSheetData != null ? bottomSheetData.getCtaSectionData() : null;
    }

    private UpsellTermsAndConditionData getTermsSection(UpSellBottomSheetData bottomSheetData) {
        return bottomSheetData != null ? bottomSheetData.getTermsAndConditions() : null;
    }

    private UpsellBenefitSectionData getBenefitSection(UpSellBottomSheetData bottomSheetData) {
        return bottomSheetData != null ? bottomSheetData.getBenefitSectionData() : null;
    }

    /**
     * Only the types "cta" and "switch" are handled. Any other type leaves both control layouts at
     * their inflated visibility.
     */
    private void bindControl(View view, ControlSectionData controlSectionData) {
        if (controlSectionData != null && controlSectionData.getCtaType() != null) {
            String type = controlSectionData.getCtaType().toString();
            if (type != null) {
                switch (type) {
                    case "cta":
                        bindControlCta(view, controlSectionData);
                        break;
                    case "switch":
                        bindControlSwitch(view, controlSectionData);
                        break;
                }
            }
        } else {
            view.findViewById(R.id.upsell_control_cta_layout).setVisibility(View.GONE);
            view.findViewById(R.id.upsell_control_switch_layout).setVisibility(View.GONE);
        }
    }

    private void bindControlCta(View view, ControlSectionData controlSectionData) {
        if (controlSectionData != null) {
            view.findViewById(R.id.upsell_control_cta_layout).setVisibility(View.VISIBLE);
            AppCompatTextView controlCTATitle = view.findViewById(R.id.control_cta_title);
            controlCTATitle.setText(controlSectionData.getTitle());
            AppCompatTextView controlCTAAction = view.findViewById(R.id.control_cta_action);
            controlCTAAction.setText(controlSectionData.getCtaText());
            controlCTAAction.setOnClickListener(v -> onControlCtaClick(controlSectionData, v));
        } else {
            view.findViewById(R.id.upsell_control_cta_layout).setVisibility(View.GONE);
        }
    }


    /**
     * Shows the switch layout with its title and sets the switch to the value from the data.
     */
    private void bindControlSwitch(View view, ControlSectionData controlSectionData) {
        if (controlSectionData != null) {
            view.findViewById(R.id.upsell_control_switch_layout).setVisibility(View.VISIBLE);
            AppCompatTextView controlTitle = view.findViewById(R.id.control_title);
            SwitchCompat switchCompat = view.findViewById(R.id.control_switch);
            controlTitle.setText(controlSectionData.getTitle());
            // The consent listener is attached before binding, so if this value differs from the
            // switch's current state, onCheckedChanged fires and posts an upsell event.
            switchCompat.setChecked(controlSectionData.getSwitchValue());
        } else {
            view.findViewById(R.id.upsell_control_switch_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for an empty URL; otherwise the Android deep link is handed to DeepLinkHandler.
     */
    private void onControlCtaClick(ControlSectionData controlSectionData, View view) {
        String url = controlSectionData.getCtaUrlAndroid();
        if (ObjectsUtils.isNotEmpty(url)) {
            DeepLinkHandler.handleDeepLinkString(requireContext(), url);
        }
    }

    /**
     * Sets both button labels and styles the negative button gray. When the section is absent, the
     * CTA layout is hidden and positiveButton stays null.
     */
    private void bindCta(View view, CtaSectionData ctaSectionData) {
        if (ctaSectionData != null) {
            negativeButton.setButtonText(ctaSectionData.getNegativeButton());
            negativeButton.setButtonStyle(R.style.button_gray_cta);
            negativeButton.setButtonBackground(R.drawable.bg_gray_action_button);
            positiveButtonText = ctaSectionData.getPositiveButton();
            // Only pass subscriptions fill the fare placeholder, and only when both the label and
            // the fare argument are present. For example, "Pay {total_fare_with_addon}" with "250"
            // becomes "Pay 250".
            if("pass_subscription".equalsIgnoreCase(getAddOnType())
                    && ObjectsUtils.isNotEmpty(positiveButtonText)
                    && totalFareWithAddon!=null){
                positiveButtonText = positiveButtonText.replace("{total_fare_with_addon}",totalFareWithAddon);
            }
            positiveButton = view.findViewById(R.id.cta_btn_positive);
            positiveButton.setButtonText(positiveButtonText);
            positiveButton.setOnClickListener(this);

            // Requires the positive button to be child 1 of the panel; removing it there and
            // re-adding it at 0 puts it above the negative button in a vertical stack.
            if (ctaSectionData.getVertical()) {
                final LinearLayout linearLayout = view.findViewById(R.id.buttonsPanel);
                linearLayout.removeViewAt(1);
                linearLayout.addView(positiveButton, 0);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
            }
        } else {
            view.findViewById(R.id.upsell_cta_layout).setVisibility(View.GONE);
        }
    }

    /**
     * With no terms data, the layout keeps its inflated visibility. The link text is appended
     * after the terms text and made clickable only when both it and the terms URL exist.
     */
    private void bindTerms(View view, UpsellTermsAndConditionData terms) {
        if (terms != null) {
            view.findViewById(R.id.upsell_terms_and_conditions_layout).setVisibility(View.VISIBLE);
            String urlText = ObjectsUtils.isNotEmpty(terms.getUrlCta()) ? terms.getUrlCta() : "";
            SpannableStringBuilder spannableStringBuilder =
                    new SpannableStringBuilder(ObjectsUtils.isNotEmpty(terms.getTermsText()) ? terms.getTermsText() : "");
            if (ObjectsUtils.isNotEmpty(urlText) && ObjectsUtils.isNotEmpty(terms.getTermsUrl())) {
                spannableStringBuilder.append(urlText);
                ClickableSpan urlClickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        CommonWebViewActivity.start(getContext(),
                                getContext().getString(R.string.select_t_c),
                                terms.getTermsUrl());
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                };
                // The span covers exactly the appended link text at the end. For example, a
                // 23-character terms text followed by "T&C" spans 23 to 26.
                spannableStringBuilder.setSpan(urlClickSpan,
                        spannableStringBuilder.length() - urlText.length(),
                        spannableStringBuilder.length(), 0);
                AppCompatTextView textView = view.findViewById(R.id.tAndCTextView);
                // Without LinkMovementMethod, taps on a ClickableSpan would not reach onClick.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            AppCompatTextView termsTextView = view.findViewById(R.id.tAndCTextView);
            termsTextView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Every entry writes into the same set of views, so the last entry's values are the ones left
     * on screen; an empty list sets no text but keeps the layout visible.
     */
    private void bindPlanSelector(View view, List<PlanSelectorSectionData> planSelectorSectionDataList) {
        if (planSelectorSectionDataList != null) {
            for (PlanSelectorSectionData planSelectorSectionData : planSelectorSectionDataList) {
                AppCompatTextView planTitle = view.findViewById(R.id.plan_selector_title);
                planTitle.setText(planSelectorSectionData.getTitle());
                AppCompatTextView planDescription = view.findViewById(R.id.plan_selector_description);
                planDescription.setText(planSelectorSectionData.getDescription());
                AppCompatTextView discountedAmount = view.findViewById(R.id.plan_selector_discount_amount);
                discountedAmount.setText(planSelectorSectionData.getCurrentFareAmount());
                AppCompatTextView strikedAmount = view.findViewById(R.id.plan_selector_strike_amount);
                strikedAmount.setText(planSelectorSectionData.getStrikeFareAmount());
                AppCompatTextView planSavings = view.findViewById(R.id.plan_selector_savings);
                planSavings.setText(planSelectorSectionData.getSavingsTxt());
            }
        } else {
            view.findViewById(R.id.upsell_plan_selector_layout).setVisibility(View.GONE);
        }
    }

    /**
     * The positive button is disabled until an amount is picked and re-enabled in
     * updateDonationButton. A position restored from the arguments is passed to the adapter before
     * it is attached.
     */
    private void bindPriceSelector(View view, PriceSelectorSectionData priceSelectorSectionData) {
        if (priceSelectorSectionData != null) {
            if(positiveButton!=null) {
                positiveButton.setEnabled(false);
                positiveButton.getView().setEnabled(false);
            }
            view.findViewById(R.id.upsell_price_selector_layout).setVisibility(View.VISIBLE);
            AppCompatTextView donateTextView = view.findViewById(R.id.price_selector_title);
            donateTextView.setText(priceSelectorSectionData.getTitle());
            RecyclerView recyclerView = view.findViewById(R.id.price_selector_recycler_view);

            recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false) {
                // each amount takes a quarter of the list width
                @Override
                public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                    // Forces each child's width before accepting its params. For example, a
                    // 1080-wide list gives 270 per item, so four amounts fit across.
                    lp.width = getWidth()/4;
                    return true;
                }
            });
            DonationAmountAdapter donationAmountAdapter = new DonationAmountAdapter(this::onPriceSelected);
            donationAmountAdapter.setAmounts(priceSelectorSectionData.getAmount());
            donationAmountAdapter.selectPendingPosition(selectedPricePosition);
            recyclerView.setAdapter(donationAmountAdapter);
        }
    }

    /**
     * Builds the label from the upsell_donation_cta resource with the amount inserted by Phrase.
     * The text argument only gates the update and is not part of the label.
     */
    private void updateDonationButton(String text, String amount) {
        if (positiveButton != null && text != null) {
            String msg = Phrase.from(getString(R.string.upsell_donation_cta)).put("amount", amount).format().toString();
            positiveButton.setButtonText(msg);
            positiveButton.getView().setEnabled(true);
            positiveButton.setEnabled(true);
        }
    }

    /**
     * Lays benefits side by side within a weight sum of 1. With 3 benefits, each takes 1/3. With
     * 5, each takes 0.25: items 0 to 2 show icon, text and price, item 3 becomes a blue link to
     * the details page, and the loop stops there.
     */
    private void bindBenefits(View view, UpsellBenefitSectionData benefitSectionData){
        if(benefitSectionData!=null && ObjectsUtils.isNotEmptyList(benefitSectionData.getBenefits())){
            view.findViewById(R.id.upsell_behaviour_list_layout).setVisibility(View.VISIBLE);
            LinearLayout behaviourListView = view.findViewById(R.id.behaviourListView);
            ArrayList<UpsellBenefitItemData> behaviourList = benefitSectionData.getBenefits();
                int upsellItems = behaviourList.size();
            behaviourListView.setWeightSum(1);
            // Any list longer than three gets quarter widths, matching the four slots shown at
            // most.
            if(behaviourList.size()>3) {
                upsellItems = 4;
            }
            for (int i = 0; i < behaviourList.size(); i++) {
                // Inflated without a parent, so the LinearLayout params set on the next line
                // decide its size.
                View behaviourItem = LayoutInflater.from(getContext()).inflate(R.layout.benefit_item_list, null);
                behaviourItem.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,weightFor(upsellItems)));
                // The fourth slot replaces benefit data with the section's benefits text and an
                // arrow, hides the price, and breaks out of the loop after adding itself.
                if (i==3){
                    AppCompatTextView benefitTextView = behaviourItem.findViewById(R.id.benefitTextView);
                    benefitTextView.setTextAppearance(getContext(), R.style.body_regular_14_blue_1665C0);
                    AppCompatImageView benefitImageView = behaviourItem.findViewById(R.id.benefitImageView);
                    benefitImageView.setImageResource(R.drawable.ic_arrow_blue_right);
                    benefitTextView.setText(benefitSectionData.getBenefitsText());
                    behaviourItem.setOnClickListener(v -> openBenefitDetails(v));
                    final AppCompatTextView behaviourPriceView = behaviourItem.findViewById(R.id.benefitPriceView);
                    behaviourPriceView.setVisibility(View.GONE);
                    behaviourListView.addView(behaviourItem);
                    break;
                }
                AppCompatTextView benefitTextView = behaviourItem.findViewById(R.id.benefitTextView);
                benefitTextView.setTextAppearance(getContext(), R.style.body_regular_14_black_86);
                AppCompatImageView benefitImageView = behaviourItem.findViewById(R.id.benefitImageView);
                GlideHelper.withContext(getContext()).load(behaviourList.get(i).getIconUrl()).into(benefitImageView);
                benefitTextView.setText(behaviourList.get(i).getText());
                final AppCompatTextView behaviourPriceView = behaviourItem.findViewById(R.id.benefitPriceView);
                String price = behaviourList.get(i).getDisplayPrice();
                // An empty display price hides the price view rather than leaving a blank gap.
                if (ObjectsUtils.isNotEmpty(price)){
                    behaviourPriceView.setVisibility(View.VISIBLE);
                    behaviourPriceView.setText(price);
                }else{
                    behaviourPriceView.setVisibility(View.GONE);
                }
                behaviourListView.addView(behaviourItem);
            }
        }
    }

    /**
     * Callers pass the list size capped at four; the list is known to be non-empty, so the divisor
     * is never zero.
     */
    private float weightFor(int size){
        return ((float) 1/size);
    }
    //helper----------------------------------------------------------------------------------------------------


    private int getPeekHeight() {
        // Screen height less a fixed 250. It is used both as the sheet's peek height and as the
        // cap on its fixed height.
        return DeviceInfo.getScreenHeight() - 250 ;
    }

    /**
     * Hides rather than collapses the sheet, which runs the STATE_HIDDEN cleanup in
     * setupBottomSheet and removes the fragment.
     */
    private void collapseSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    //trackers-----------------------------------------------------------------------------------------------------

    private void trackUpsellEvent(@NonNull String packageId, boolean consent, String price, boolean isNegativeClick) {
        // The map is posted on the view model's extra params LiveData for other code to consume,
        // not sent straight to analytics.
        Map<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("package_id", packageId);
        paramsMap.put("user_consent", consent);

        // skip the leading character of the display price
        paramsMap.put("package_price", price != null ? price.substring(1) : null);
        paramsMap.put("isNegativeClick",isNegativeClick);
        // Carries the current upsellShown flag under the isNullUser key.
        paramsMap.put("isNullUser",viewModel.upsellShown);
        paramsMap.put("disable_consent_call",disableUpdateConsent);
        paramsMap.put("upsell_type",upsellType);
        viewModel.getExtraParamsLive().setValue(paramsMap);
    }


    /**
     * Sends the selected amount after StringUtils parses the display string into a number.
     */
    private void donationTrack() {
        UpsellAnalytics.trackDonationAmountSelected(upsellType,StringUtils.parseAmount(donationAmount));
    }



    // Initialize------------------------------------------------------------------------------------------------


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upsell_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, not the fragment, so results posted here reach the screen that
        // launched the sheet.
        viewModel = ViewModelProviders.of(requireActivity()).get(RideServiceViewModel.class);
        bottomSheetView = view.findViewById(R.id.upsell_bottomSheet);
        // Caps the sheet before anything is measured, so the later measurement never exceeds the
        // peek height for a fixed-height layout.
        limitSheetHeight(getPeekHeight());

        consentSwitch = view.findViewById(R.id.control_switch);
        // Attached before bindSections, so the switch value set during binding reaches
        // onCheckedChanged.
        consentSwitch.setOnCheckedChangeListener(this);

        parentView = view.findViewById(R.id.upsell_parent);
        parentView.setOnClickListener(this);

        negativeButton = view.findViewById(R.id.cta_btn_negative);
        negativeButton.setOnClickListener(this);

        closeFab = view.findViewById(R.id.fab_close);
        closeFab.setOnClickListener(this);
        // Sections are bound before the behavior is set up, so contentHeight reflects the real
        // content.
        bindSections(view, bottomSheetData);
        setupBottomSheet(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments are read here, before any view exists, so every binder and click handler
            // can rely on these fields.
            bottomSheetData = bundle.getParcelable("up_sell_data");
            if (ObjectsUtils.isNonNull(bottomSheetData) && ObjectsUtils.isNotEmpty(bottomSheetData.getPackageId())){
                packageId = bottomSheetData.getPackageId();
            }
            categoryId =  bundle.getString("category_id");
            upsellType =  bundle.getString("upsell_type");
            serviceId = bundle.getString("service_id");
            totalFareWithAddon = bundle.getString("total_fare_with_addon");
            source = bundle.getString("SOURCE","upsell");
            // Restores a previously chosen donation index; -1 means none, and the adapter receives
            // it in bindPriceSelector.
            selectedPricePosition = bundle.getInt("price_selection_position", -1);
            CtaSectionData ctaSectionData = getCtaSection(bottomSheetData);
            // A missing or null flag counts as false, so consent updates stay enabled by default.
            disableUpdateConsent = ctaSectionData != null && (ctaSectionData.getDisableUpdateConsent()!=null && ctaSectionData.getDisableUpdateConsent());
            // The launch event is sent only when arguments exist, and it uses the package id
            // resolved just above.
            UpsellAnalytics.trackBottomSheetLaunched(upsellType,source,serviceId,packageId);
        }

    }

}
