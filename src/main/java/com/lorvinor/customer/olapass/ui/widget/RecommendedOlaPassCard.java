/*
 * Builds a card for one recommended pass. The constructor inflates the layout into this
 * LinearLayout, caches the child views and takes an ImageLoader from AppComponent; bind then fills
 * those views from one PassItems. bind hands the footer area to setOfferOrValidityInfo, which
 * shows either an offer banner or the validity text. When the offer is shown, it also logs a
 * price-tag analytics event through trackPriceTagShown. Construction has to finish before bind is
 * called, because bind writes to the cached views.
 */
package com.lorvinor.customer.olapass.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.olapass.PackageDetails;
import com.lorvinor.customer.model.olapass.PassItems;

import java.util.HashMap;

import yoda.analytics.Analytics;
import yoda.utils.StringUtils;

public class RecommendedOlaPassCard extends LinearLayout {

    /**
     * The Volley loader that every NetworkImageView here passes to setImageUrl to fetch its image.
     */
    private ImageLoader imageLoader;

    TextView titleTextView;
    TextView subTitleTextView;
    TextView validityTextView;
    TextView buyPassButton;
    NetworkImageView carLogoImage;
    NetworkImageView backgroundImage;
    private Context context;
    LinearLayout offerLayout;
    NetworkImageView offerImage;
    TextView offerText;

    public RecommendedOlaPassCard(final Context context) {
        // Delegates so both constructors share one inflation path.
        this(context, null);
    }

    // Shows the offer banner when the pass has offer details, otherwise the validity footer.
    private void setOfferOrValidityInfo(PassItems passItem) {
        // The offer branch needs both packageDetails and its offer details to be non-null;
        // otherwise the footer text is shown. Each branch sets the other's views, so a card bound
        // again with different data never shows both.
        if (passItem.packageDetails != null && StringUtils.isNotNull(passItem.packageDetails.offerIconUrlDetails)) {
            offerLayout.setVisibility(View.VISIBLE);
            offerImage.setImageUrl(passItem.packageDetails.offerIconUrlDetails.iconUrl, imageLoader);
            offerText.setText(passItem.packageDetails.offerIconUrlDetails.text);
            validityTextView.setVisibility(GONE);
            // The event fires on every bind of an offer card, so binding the same card again logs
            // it again.
            trackPriceTagShown(passItem.packageDetails);
        } else {
            offerLayout.setVisibility(View.GONE);
            validityTextView.setVisibility(VISIBLE);
            validityTextView.setText(passItem.footerText);
        }
    }

    public void bind(PassItems oloPassDetails) {
        titleTextView.setText(oloPassDetails.titleText);
        subTitleTextView.setText(oloPassDetails.subTitleText);
        setOfferOrValidityInfo(oloPassDetails);
        buyPassButton.setText(oloPassDetails.ctaText);
        // Each image is set only when a URL is present. With no URL the view keeps whatever image
        // it had before, which matters when a card is bound more than once.
        if (StringUtils.isNonEmpty(oloPassDetails.backgroundImage)) {
            backgroundImage.setImageUrl(oloPassDetails.backgroundImage, imageLoader);
        }
        if (oloPassDetails.packageDetails != null && StringUtils.isNonEmpty(oloPassDetails.packageDetails.cabIcon)) {
            carLogoImage.setImageUrl(oloPassDetails.packageDetails.cabIcon, imageLoader);
        }

    }

    public RecommendedOlaPassCard(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        imageLoader = AppComponent.from(this.context).getImageLoader();
        // Every child-view field is assigned only inside the following null check.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // With attachToRoot true, inflate attaches the layout to this card and returns the
            // card itself as rootView.
            View rootView = inflater.inflate(R.layout.ola_pass_recommended_layout, this, true);
            RelativeLayout passCardLayout = (RelativeLayout) rootView.findViewById(R.id.pass_card_layout);
            offerLayout = (LinearLayout) rootView.findViewById(R.id.offer_layout);
            offerImage = (NetworkImageView) rootView.findViewById(R.id.offer_img);
            offerText = (TextView) rootView.findViewById(R.id.offer_text);
            titleTextView = (TextView) rootView.findViewById(R.id.title_text_view);
            subTitleTextView = (TextView) rootView.findViewById(R.id.sub_title_text_view);
            validityTextView = (TextView) rootView.findViewById(R.id.validity_text_view);
            buyPassButton = (TextView) rootView.findViewById(R.id.buy_pass_button);
            carLogoImage = (NetworkImageView) rootView.findViewById(R.id.car_logo_image);
            backgroundImage = (NetworkImageView) rootView.findViewById(R.id.background_image);
        }


    }

    /**
     * Logs the pass type and city. The upsell text and discount value are added only when offer
     * details are present.
     */
    private void trackPriceTagShown(PackageDetails packageDetails) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pass_type", packageDetails.passType);
        params.put("pass_city", packageDetails.city);
        if (StringUtils.isNotNull(packageDetails.offerIconUrlDetails)) {
            params.put("upsell_text", packageDetails.offerIconUrlDetails.text);
            params.put("discount_value", packageDetails.offerIconUrlDetails.discountValue);
        }
        Analytics.trackEvent("price_tag_shown_op", params);
    }
}
