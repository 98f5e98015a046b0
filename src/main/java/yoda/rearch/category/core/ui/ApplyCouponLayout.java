/*
 * Shows a coupon sheet made of three parts: a list of applicable and related coupons, a row for a
 * manually applied coupon, and badge promotions, all fed by LiveData from couponViewModel.
 * initViews binds the views and builds the adapters. loadData then observes the three campaign
 * lists, sending primary campaigns to the applied section, secondary ones to the related section
 * and tertiary ones to the badge promo list. Tapping apply on a row records that row as
 * selectedCoupon, and the inherited progress and result hooks act on that row until setupViews,
 * postResult or an error dialog ends the attempt. onOptionChanged arms one sheet-shown analytics
 * event, which fires on the next secondary list update.
 */
package yoda.rearch.category.core.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.ui.utils.OlaWebView;
import com.squareup.phrase.Phrase;

import daltetia.cards.BadgePromoCard;
import daltetia.loaders.OverlayProgressBar;

import java.util.ArrayList;

import yoda.rearch.category.core.coupons.CampaignViewHolder;
import yoda.rearch.category.core.coupons.CouponItemViewHolder;
import yoda.rearch.core.arch.Event;
import yoda.rearch.models.CouponApplyResponse;
import yoda.rearch.payment.CouponAnalytics;
import yoda.utils.ObjectsUtils;

public class ApplyCouponLayout extends ConfirmationPresenter {

    private RecyclerView applyRecyclerView;
    private RecyclerView badgePromoRecyclerView;
    private View applyCouponButton;

    /**
     * Row whose apply tap is in flight, or null when no apply is running. The progress getters,
     * postResult and setupViews all read it, and onApplyClick sets it before calling
     * showProgress(true).
     */
    private CampaignViewHolder selectedCoupon;
    private CouponListAdapter applyAdapter;
    private CategoryBadgePromoAdapter badgePromoAdapter;
    private LinearLayout couponCtaLayout;
    private TextView couponCtaText;
    private View manualCouponLayout;
    private View manualCouponDivider;

    // Component Listeners
    CouponItemViewHolder.CouponItemListener couponListener = null;
    BadgePromoCard.CtaClickListener badgePromoListener = null;

    private int sourceType;
    private String sourceKey, sourceValue;

    public ApplyCouponLayout(Fragment fragment, Bundle bundle, ConfirmationListener listener, Boolean isCorp) {
        super(fragment, bundle, listener, isCorp);
    }

    /**
     * Set by onOptionChanged and cleared once sendCouponAnalytics sends, so each option change
     * yields at most one sheet-shown event, sent on the next secondary campaign update.
     */
    private boolean analyticsPending = false;

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.coupon_list_layout;
    }

    @Override
    protected TextView getProgressText() {
        // Progress is drawn inside the row being applied; with no apply in flight there is no
        // progress text to return.
        if(selectedCoupon!=null) {
            return selectedCoupon.getProgressText();
        }
        return null;
    }

    @Override
    protected OverlayProgressBar getProgressBar() {
        if(selectedCoupon!=null) {
            return (OverlayProgressBar) selectedCoupon.getProgressView();
        }
        return null;
    }

    @Override
    protected void initViews() {
        applyCouponButton = rootView.findViewById(R.id.apply_coupon);
        applyCouponButton.setOnClickListener((view) -> onApplyCouponClicked(view));

        View editText = rootView.findViewById(R.id.coupon_edit_text);
        editText.setOnFocusChangeListener((view, hasFocus) -> onCouponFocusChanged(view, hasFocus));

        applyRecyclerView = rootView.findViewById(R.id.new_apply_recycler_view);

        //Set Component Listeners
        if(couponListener == null) {
            // Built only once: if initViews runs again the existing listener is reused, while the
            // adapters below are recreated each time.
            couponListener = new CouponItemViewHolder.CouponItemListener() {
                @Override
                public void onApplyClick(CampaignViewHolder holder, String couponCode, ParsedCampaign<Campaign> campaign) {
                    // Remembering the holder lets getProgressBar and getProgressText route the
                    // progress into this row. The apply request then uses the booking, city and
                    // source fields held by the presenter.
                    selectedCoupon = holder;
                    CouponAnalytics.trackApplyClick(campaign, bookingId);
                    showProgress(true);
                    applyCouponWhenConnected(bookingId, couponCode, isCorp, utmSource, cityName, true);
                }

                @Override
                public void onInfoClick(ParsedCampaign<Campaign> campaign) {
                    openCampaignDetails(campaign);
                }
            };
        }
        if(badgePromoListener == null) {
            badgePromoListener = new BadgePromoCard.CtaClickListener() {
                @Override
                public void onCtaRedirect(String s) {
                    // The redirect value from the badge card is passed to polylineStyle.onError
                    // unchanged.
                    polylineStyle.onError(s);
                }
            };
        }

        applyAdapter = new CouponListAdapter(fragment, couponListener, appliedCouponCode, categoryId, categoryName, couponHeaderText);
        applyRecyclerView.setLayoutManager(new LinearLayoutManager(fragment.getActivity()));
        applyRecyclerView.setAdapter(applyAdapter);

        // Sets the manual row's starting visibility. Later list updates can only hide it again,
        // never show it.
        bindManualCouponViews();

        badgePromoRecyclerView = rootView.findViewById(R.id.badge_promo_recycler_view);
        badgePromoAdapter = new CategoryBadgePromoAdapter(fragment, badgePromoListener);
        badgePromoRecyclerView.setLayoutManager(new LinearLayoutManager(fragment.getActivity()));
        badgePromoRecyclerView.setAdapter(badgePromoAdapter);
    }

    @Override
    protected void loadData() {
        // Each observer is tied to the fragment's lifecycle and is removed again in
        // removeObservers.
        couponViewModel.getPrimaryCampaigns().observe(fragment, applyCoupons -> onApplicableCouponsChanged(applyCoupons));
        couponViewModel.getSecondaryCampaigns().observe(fragment, relatedCoupons -> onRelatedCouponsChanged(relatedCoupons));
        couponViewModel.getTertiaryCampaigns().observe(fragment, badgePromos -> updateBadgePromos(badgePromos));
    }

    @Override
    protected void onCouponError(HttpsErrorCodes code) {
        super.onCouponError(code);
        // After the inherited error handling, the list scrolls back to its first row.
        applyRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Joins the non-empty coupon codes with commas and drops the trailing comma, so codes A, an
     * empty one and B give "A,B". With no usable codes the builder stays empty and nothing is
     * trimmed.
     */
    private String joinCouponCodes(ArrayList<ParsedCampaign<Campaign>> codes) {
        final StringBuilder builder = new StringBuilder();
        if (ObjectsUtils.isNotEmptyList(codes)) {
            for (ParsedCampaign<Campaign> parsedCampaign : codes) {
                if (ObjectsUtils.isNotEmpty(parsedCampaign.getRuleCampaign().attributes.coupon.code)) {
                    builder.append(parsedCampaign.getRuleCampaign().attributes.coupon.code);
                    builder.append(",");
                }
            }
        }
        String temp = builder.toString();
        if(ObjectsUtils.isNotEmpty(temp))
            temp = temp.substring(0, temp.length() - 1);
        return temp;
    }

    @Override
    public void setupViews() {
        // Ends an apply attempt by hiding the row's spinner, clearing the selection and hiding the
        // overall progress. Nothing happens when no apply is in flight.
        if(selectedCoupon!=null){
            selectedCoupon.hideProgress();
            selectedCoupon = null;
            showProgress(false);
        }
    }

    @Override
    protected void postResult(CouponApplyResponse applyResponse) {
        // The chosen row is told about the applied coupon before the base class handles the
        // response.
        if(selectedCoupon!=null) {
            selectedCoupon.onCouponApplied();
        }
        super.postResult(applyResponse);
    }


    @Override
    protected void showErrorDialog(@NonNull String title, @NonNull String body, int typeOfError) {
        super.showErrorDialog(title, body, typeOfError);
        // The selection is cleared only while the fragment is attached; otherwise selectedCoupon
        // keeps pointing at the row.
        if(this.fragment.isAdded()){
            selectedCoupon = null;
        }
    }

    @Override
    public void removeObservers() {
        super.removeObservers();
        couponViewModel.getPrimaryCampaigns().removeObservers(fragment);
        couponViewModel.getSecondaryCampaigns().removeObservers(fragment);
        couponViewModel.getTertiaryCampaigns().removeObservers(fragment);
    }

    private void openCampaignDetails(ParsedCampaign<Campaign> campaign) {
        // The campaign is removed from CommunicationHub by its id before its know-more page opens
        // in the web view.
        CommunicationHub.removeCampaign(campaign.getRuleCampaign().campaignId);
        String url = campaign.getRuleCampaign().knowMoreUrl;
        OlaWebView.openWithHeader(fragment.getContext(), url, null, "");
    }

    @Override
    public void onOptionChanged(int pos, String typeOfUpdate, String optionSelected) {
        // Only stores the source here. sendCouponAnalytics sends the event later so that it can
        // include the coupon codes of both lists.
        analyticsPending = true;
        sourceType = pos;
        sourceKey = typeOfUpdate;
        sourceValue = optionSelected;
    }

    private void updateBadgePromos(ArrayList<ParsedCampaign<Campaign>> badgePromos) {
        // An empty list or a false enabled flag leaves the adapter's current promos in place.
        if (ObjectsUtils.isNotEmptyList(badgePromos) && enabled) {
            badgePromoAdapter.setBadgePromoModels(badgePromos);
        }
    }

    private void onApplicableCouponsChanged(ArrayList<ParsedCampaign<Campaign>> applyCoupons) {
        // The adapter is updated first because hideManualCouponIfUnavailable checks the adapter's
        // lists for the applied code.
        applyAdapter.setAppliedCoupons(applyCoupons);
        hideManualCouponIfUnavailable();
    }

    private void onRelatedCouponsChanged(ArrayList<ParsedCampaign<Campaign>> relatedCoupons) {
        applyAdapter.setRelatedCoupons(relatedCoupons);
        hideManualCouponIfUnavailable();
        // Analytics is sent only from the related list update, and it reports whatever both
        // LiveData values hold at that moment.
        sendCouponAnalytics();
    }

    private void hideManualCouponIfUnavailable() {
        // Only ever hides the row: a row shown by bindManualCouponViews is hidden once the applied
        // code turns up in either list, or when no code is applied.
        if (!isManualCouponAllowed()) {
            manualCouponLayout.setVisibility(View.GONE);
            manualCouponDivider.setVisibility(View.GONE);
        }
    }

    private boolean isManualCouponAllowed() {
        // The manual coupon row stays only when the applied code is not one of the listed coupons
        return ObjectsUtils.isNotEmpty(appliedCouponCode) && !applyAdapter.hasCoupon(appliedCouponCode);
    }

    /**
     * The apply button and focusing the coupon field both lead to polylineStyle.onConfirm.
     */
    private void onApplyCouponClicked(View view) {
        polylineStyle.onConfirm();
    }

    private void onCouponFocusChanged(View view, boolean b) {
        if (b) {
            polylineStyle.onConfirm();
        }
    }

    private void bindManualCouponViews() {
        manualCouponLayout = rootView.findViewById(R.id.manual_coupon_layout);
        manualCouponDivider = rootView.findViewById(R.id.manual_coupon_divider);
        TextView title = manualCouponLayout.findViewById(R.id.coupon_title);
        TextView subTitle = manualCouponLayout.findViewById(R.id.coupon_sub_title);
        ImageView icon = manualCouponLayout.findViewById(com.razorpay.R.id.icon);
        couponCtaText = manualCouponLayout.findViewById(R.id.coupon_cta);
        View couponInfo = manualCouponLayout.findViewById(R.id.coupon_info);
        couponCtaLayout = manualCouponLayout.findViewById(R.id.coupon_cta_layout);
        // Three cases apply here. A stored apply response fills the row from that response;
        // otherwise a value saved in rideViewModel is shown as the coupon; otherwise the row and
        // its divider are hidden.
        Event<CouponApplyResponse> event = couponViewModel.getApplyResponse().getValue();
        if (event != null) {
            CouponApplyResponse coupon = event.peekContent();
            // The row is shown even when the event holds no response, and in that case the texts
            // and CTA are left unset.
            manualCouponLayout.setVisibility(View.VISIBLE);
            manualCouponDivider.setVisibility(View.VISIBLE);
            if (coupon != null) {
                title.setText(coupon.getText());
                subTitle.setText(coupon.getSubText());
                showAppliedCoupon(coupon.getCode());
            }
        } else if (rideViewModel != null && rideViewModel.getSavedAddress().getValue() != null) {
            String savedCoupon = rideViewModel.getSavedAddress().getValue();
            manualCouponLayout.setVisibility(View.VISIBLE);
            manualCouponDivider.setVisibility(View.VISIBLE);
            title.setText(Phrase.from(title.getContext(), R.string.apply_coupon_cta_applied).put("coupon", savedCoupon).format().toString());
            subTitle.setText(savedCoupon);
            showAppliedCoupon(savedCoupon);
        } else {
            manualCouponLayout.setVisibility(View.GONE);
            manualCouponDivider.setVisibility(View.GONE);
        }
    }

    private void showAppliedCoupon(String couponCode) {
        // A 12-character code appears inside the applied template text, while a 13-character code
        // gets the generic applied label instead.
        if (ObjectsUtils.isNotEmpty(couponCode) && couponCode.length() <= 12) { //Short codes are shown inside the CTA text
            couponCtaText.setText(Phrase.from(couponCtaText.getContext(), R.string.apply_coupon_cta_applied).put("coupon", couponCode).format().toString());
        } else {
            couponCtaText.setText(couponCtaText.getContext().getString(R.string.apply_coupon_applied));
        }
        couponCtaLayout.setVisibility(View.VISIBLE);
        couponCtaText.setTextColor(ContextCompat.getColor(couponCtaText.getContext(), R.color.dk_green_coupon));
        ViewCompat.setBackground(couponCtaLayout, ContextCompat.getDrawable(couponCtaText.getContext(), R.drawable.border_stroke_coupon_selected));
        couponCtaText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icr_coupon, 0, 0, 0);
    }

    private void sendCouponAnalytics(){
        if(analyticsPending){
            // Reads the current LiveData values rather than observer arguments; the primary list
            // is still null if it has not emitted yet.
            ArrayList<ParsedCampaign<Campaign>> appliedCoupons = couponViewModel.getPrimaryCampaigns().getValue();
            ArrayList<ParsedCampaign<Campaign>> relatedCoupons = couponViewModel.getSecondaryCampaigns().getValue();
            String appliedCouponsCode = joinCouponCodes(appliedCoupons);
            String relatedCouponsCode = joinCouponCodes(relatedCoupons);
            CouponAnalytics.trackSheetShown(sourceType, sourceKey, sourceValue, appliedCouponsCode, relatedCouponsCode);
            // Cleared after sending, so later related list updates send nothing until
            // onOptionChanged runs again.
            analyticsPending = false;
        }
    }

}
