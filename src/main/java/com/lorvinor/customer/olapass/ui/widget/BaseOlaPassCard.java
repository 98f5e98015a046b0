/*
 * Draws one pass card and fills it from either a package description (bindPackageDetails) or a
 * bought pass (bindPassItems). The constructor inflates a fixed layout and keeps references to its
 * child views. The pass type string picks the gradient, pattern, text colours, icons and flat-fare
 * colours. The pass state picks the status badge, the grey inactive look and the validity label.
 * The bottom card type, set from an XML attribute or setPassBottomCardType, decides which bottom
 * section shows. The renew button fetches the renewal package over the network behind a loading
 * dialog, then opens the buy screen or shows an error dialog. Analytics fields filled during
 * binding are read when renew is tapped.
 */
package com.lorvinor.customer.olapass.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.Styleables;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import com.lorvinor.customer.network.api.OlaPassService;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.olapass.FlatFare;
import com.lorvinor.customer.model.olapass.OlaPassPackagePrice;
import com.lorvinor.customer.model.olapass.PackageDetails;
import com.lorvinor.customer.model.olapass.PassItems;
import com.lorvinor.customer.olapass.ui.OlaPassBuyActivity;
import com.lorvinor.customer.olapass.ui.activities.OlaPassHomeFragment;
import com.lorvinor.customer.olapass.ui.adapter.FlatFareAdapter;
import com.lorvinor.customer.utils.DialogHelper2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ixtatix.network.ResponseCallback;
import com.squareup.phrase.Phrase;

import org.parceler.Parcels;

import yoda.analytics.Analytics;
import yoda.model.olapass.FareInfo;
import yoda.utils.StringUtils;

/**
 * The card is its own click listener; the renew CTA is the only view the constructor registers.
 */
public class BaseOlaPassCard extends RelativeLayout implements View.OnClickListener {

    /**
     * The context passed to the constructor, kept for resources, colours, the two dialogs and for
     * starting the buy activity.
     */
    private Context context;

    private FrameLayout backgroundLayer;
    private LinearLayout patternLayer;
    private TextView titleText;
    private TextView cityText;
    private TextView validOnlyText;
    private TextView ridesText;
    private TextView validityText;
    private RecyclerView flatFaresView;
    private TextView ridesLabel;
    private TextView validForLabel;
    private LinearLayout notificationLayout;
    private TextView notificationText;
    private ImageView notificationImage;
    private NetworkImageView cabIconImage;
    private TextView flatFareTitle;
    private TextView fareTitle;
    private TextView renewActivationText;
    private TextView renewCta;
    private RelativeLayout cardBottomPart;
    private LinearLayout fareLayout;
    private LinearLayout ridesLayout;
    private LinearLayout validityLayout;
    private ImageView passInfoImage;
    private TextView actualFareText;
    private TextView discountedFareText;

    /**
     * Set only when the bound data has a non-empty city, so an empty city keeps the name from an
     * earlier bind.
     */
    private String cityName;

    private FlatFareAdapter flatFaresAdapter;
    private ImageLoader imageLoader;
    /**
     * Stays null until the XML attribute or setPassBottomCardType supplies it; bindPassItems
     * switches on it, so it must be set before that call.
     */
    private OlaPassHomeFragment.BottomCardType bottomCardType;

    /**
     * These fields are filled by bindPassItems and later sent with the renew analytics events;
     * renewPackageId is the package_id sent when fetching the renewal package.
     */
    private String passState;
    private String renewPackageId;
    private String passType;
    private String entryPoint;
    private String packageType;
    private String packageId;
    /**
     * Last item given to bindPassItems, possibly null; setFareLayout reads its subscribedFare even
     * when called from bindPackageDetails.
     */
    private PassItems passItems;
    private AppComponent appComponent;
    /**
     * Created on the first renewPass call and reused after that.
     */
    private OlaPassService packageApi;
    private DialogHelper2 dialogHelper;
    private LoadingDialog loader;

    /**
     * Passing null attrs skips the attribute block, so bottomCardType stays null until
     * setPassBottomCardType is called.
     */
    public BaseOlaPassCard(Context context) {
        this(context, null);
    }

    public BaseOlaPassCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is returned, no view is looked up, and every view field, the loader and
        // the dialog helper stay null.
        if (inflater != null) {
            // With attachToRoot true, inflate returns this card as root, so each lookup searches
            // the card's own children.
            View view = inflater.inflate(R.layout.view_ola_pass_card, this, true);
            backgroundLayer = view.findViewById(R.id.background_layer);
            patternLayer = view.findViewById(R.id.pattern_layer);
            titleText = view.findViewById(R.id.title);
            cityText = view.findViewById(R.id.city);
            validOnlyText = view.findViewById(R.id.valid_only_text);
            ridesText = view.findViewById(R.id.rides);
            validityText = view.findViewById(R.id.validity);
            flatFaresView = view.findViewById(R.id.flat_fares_view);
            ridesLabel = view.findViewById(R.id.rides_label);
            validForLabel = view.findViewById(R.id.valid_for_label);
            notificationLayout = view.findViewById(R.id.notification_layout);
            notificationText = view.findViewById(R.id.notification_text);
            notificationImage = view.findViewById(R.id.notification_image);
            cabIconImage = view.findViewById(R.id.cab_icon_image);
            flatFareTitle = view.findViewById(R.id.flat_fare_title);
            fareTitle = view.findViewById(R.id.fare_title);
            renewActivationText = view.findViewById(R.id.renew_activation_text);
            renewCta = view.findViewById(R.id.renew_cta);
            // Only the renew CTA gets a click listener; onClick dispatches on its id.
            renewCta.setOnClickListener(this);
            cardBottomPart = view.findViewById(R.id.card_bottom_part);
            fareLayout = view.findViewById(R.id.fare_layout);
            ridesLayout = view.findViewById(R.id.rides_layout);
            validityLayout = view.findViewById(R.id.validity_layout);
            passInfoImage = view.findViewById(R.id.pass_info_image);
            actualFareText = view.findViewById(R.id.actual_fare);
            discountedFareText = view.findViewById(R.id.discounted_fare);
            appComponent = AppComponent.getInstance(this.context);
            loader = new LoadingDialog(context);
            dialogHelper = new DialogHelper2(this.context);
            // Shared Volley image loader handed to the NetworkImageView when the cab icon URL is
            // set.
            imageLoader = AppComponent.getInstance(this.context).getImageLoader();

            if (attrs != null) {
                TypedArray attributes = getContext().obtainStyledAttributes(attrs, Styleables.BaseOlaPassCard, 0,
                        0);
                try {
                    // The first attribute is an enum ordinal with default 0, so a card with no
                    // value gets the first BottomCardType constant; a value of 2 picks the third
                    // constant. The value must be a valid index into values().
                    int value = attributes.getInt(0, 0);
                    bottomCardType = OlaPassHomeFragment.BottomCardType.values()[value];
                } finally {
                    // Recycling in finally returns the TypedArray to the pool even if the enum
                    // lookup throws.
                    attributes.recycle();
                }
            }
        }
    }

    /**
     * Matching is exact and case-sensitive; a null passType counts as unknown. Unknown types clear
     * the pattern.
     */
    private void setCardPattern(String passType){
        // Null is mapped to "" because a switch on a null String throws NullPointerException.
        switch (passType != null ? passType : ""){
            case "cab_pass":
                patternLayer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ola_pass_bg_cab_pattern));
                break;
            case "auto_pass":
                patternLayer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ola_pass_bg_auto_pattern));
                break;
            case "bike_pass":
                patternLayer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ola_pass_bg_bike_pattern));
                break;
            default:
                // Clearing the drawable stops a card that is bound again from keeping the pattern
                // of its previous type.
                patternLayer.setBackgroundDrawable(null);
                break;
        }
    }

    /**
     * Same case-sensitive rule as setCardPattern. Unknown types fall back to the grey
     * inactive look. Bike reuses the cab bottom colour and white scheme; auto uses the dark text
     * scheme.
     */
    private void setCardColor(String passType) {
        switch (passType != null ? passType : "") {
            case "cab_pass":
                // View.setBackground exists only from API 16; older releases take the deprecated
                // setBackgroundDrawable.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    backgroundLayer.setBackground(getResources().getDrawable(R.drawable.bg_gradient_cab_pass_card));
                } else {
                    backgroundLayer
                            .setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gradient_cab_pass_card));
                }
                cardBottomPart.setBackgroundColor(context.getResources().getColor(R.color.ola_pass_cab_card_bottom));
                setTextColors(context.getResources().getColor(R.color.ola_white));
                setBottomTextColor(context.getResources().getColor(R.color.white_70));
                setInfoImage(R.drawable.info_white);
                setActualFareBackground(R.drawable.strike_thru_white);
                setChevronImage(R.drawable.pass_expiry_chevron_white);
                break;
            case "auto_pass":
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    backgroundLayer.setBackground(getResources().getDrawable(R.drawable.bg_gradient_auto_pass_card));
                } else {
                    backgroundLayer
                            .setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gradient_auto_pass_card));
                }
                cardBottomPart.setBackgroundColor(context.getResources().getColor(R.color.ola_pass_auto_card_bottom));
                setTextColors(context.getResources().getColor(R.color.ola_text_pitch_black_86));
                setBottomTextColor(context.getResources().getColor(R.color.black_56_8f));
                setActualFareBackground(R.drawable.strike_thru_dark);
                setInfoImage(R.drawable.info_dark);
                setChevronImage(R.drawable.pass_expiry_chevron_black);
                break;
            case "bike_pass":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    backgroundLayer.setBackground(getResources().getDrawable(R.drawable.bg_gradient_bike_pass_card));
                } else {
                    backgroundLayer
                            .setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gradient_bike_pass_card));
                }
                // Bike uses the same bottom colour, white text, white icons and white chevron as
                // the cab case, so only its gradient differs.
                cardBottomPart.setBackgroundColor(context.getResources().getColor(R.color.ola_pass_cab_card_bottom));
                setTextColors(context.getResources().getColor(R.color.ola_white));
                setBottomTextColor(context.getResources().getColor(R.color.white_70));
                setInfoImage(R.drawable.info_white);
                setActualFareBackground(R.drawable.strike_thru_white);
                setChevronImage(R.drawable.pass_expiry_chevron_white);
                break;
            default:
                // Gives the same grey look that bindPassItems uses for expired and cancelled
                // passes.
                applyInactiveCardColor();
                break;
        }
    }

    /**
     * Unlike the typed cases, this sets a flat colour instead of a gradient drawable, and it uses
     * the dark text, strike-through, info and chevron set.
     */
    private void applyInactiveCardColor() {
        backgroundLayer.setBackgroundColor(context.getResources().getColor(R.color.ola_pass_expired_color));
        cardBottomPart.setBackgroundColor(context.getResources().getColor(R.color.ola_pass_expired_card_bottom));
        setTextColors(context.getResources().getColor(R.color.ola_text_pitch_black_86));
        setBottomTextColor(context.getResources().getColor(R.color.black_56_8f));
        setActualFareBackground(R.drawable.strike_thru_dark);
        setInfoImage(R.drawable.info_dark);
        setChevronImage(R.drawable.pass_expiry_chevron_black);
    }

    /**
     * Main text views only; secondary labels and the strike-through fare take their colour from
     * setBottomTextColor.
     */
    private void setTextColors(int textColor) {
        titleText.setTextColor(textColor);
        cityText.setTextColor(textColor);
        ridesText.setTextColor(textColor);
        validityText.setTextColor(textColor);
        renewActivationText.setTextColor(textColor);
        renewCta.setTextColor(textColor);
        discountedFareText.setTextColor(textColor);
    }

    private void setActualFareBackground(int drawable) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            actualFareText.setBackground(ContextCompat.getDrawable(getContext(), drawable));
        } else {
            actualFareText.setBackgroundResource(drawable);
        }
    }

    /**
     * The chevron is placed at the right of the renew text, sized to the drawable's intrinsic
     * bounds.
     */
    private void setChevronImage(int drawable) {
        Drawable chevronDrawable = getResources().getDrawable(drawable);
        renewCta.setCompoundDrawablesWithIntrinsicBounds(null, null, chevronDrawable, null);
    }

    private void setInfoImage(int drawable) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            passInfoImage.setBackground(ContextCompat.getDrawable(getContext(), drawable));
        } else {
            passInfoImage.setBackgroundResource(drawable);
        }
    }

    /**
     * Builds a new adapter on every call, which replaces the old list. A null or empty currency is
     * passed as "", and the list scrolls horizontally.
     */
    private void setupFlatFares(List<FlatFare> flatFare, String currency, int textColor, int dividerColor) {
        flatFaresAdapter = new FlatFareAdapter(flatFare, (StringUtils.isNotEmpty(currency)) ? currency : "", textColor, dividerColor);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        flatFaresView.setLayoutManager(linearLayoutManager);
        flatFaresView.setAdapter(flatFaresAdapter);
    }

    /**
     * Plan layout: shows rides and validity from the package, hides the renew text, CTA and info
     * icon, and shows the fare block only when the package has a price, since setFareLayout reads
     * price without a null check.
     */
    private void setPackageBottomCard(PackageDetails packageDetails) {
        cardBottomPart.setVisibility(VISIBLE);
        ridesLayout.setVisibility(VISIBLE);
        validityLayout.setVisibility(VISIBLE);
        renewActivationText.setVisibility(GONE);
        renewCta.setVisibility(GONE);
        passInfoImage.setVisibility(GONE);

        // Labels are reset here because setValidityLabel and the PASS branch swap them for
        // state-specific text.
        ridesLabel.setText(R.string.rides_label_text);
        validForLabel.setText(R.string.valid_for_label_text);
        ridesText.setText((StringUtils.isNotEmpty(packageDetails.noOfRides)) ? packageDetails.noOfRides : "");
        validityText.setText((StringUtils.isNotEmpty(packageDetails.validityText))
                ? packageDetails.validityText : "");
        if(packageDetails.price != null) {
            fareLayout.setVisibility(VISIBLE);
            setFareLayout(packageDetails);
        } else {
            fareLayout.setVisibility(GONE);
        }
    }

    /**
     * visibleFare is true for the RENEW card type and false for a PASS card in the "inactive"
     * state. With a fare the info icon is hidden; without one the info icon shows and the fare
     * block is hidden.
     */
    private void setRenewState(PassItems passItem, boolean visibleFare) {
        cardBottomPart.setVisibility(VISIBLE);
        ridesLayout.setVisibility(GONE);
        validityLayout.setVisibility(GONE);
        renewActivationText.setVisibility(VISIBLE);
        renewCta.setVisibility(GONE);
        renewActivationText.setText((StringUtils.isNotEmpty(passItem.inActiveMessage)) ? passItem.inActiveMessage : "");
        if(visibleFare) {
            fareLayout.setVisibility(VISIBLE);
            passInfoImage.setVisibility(GONE);
            if(passItem.packageDetails != null && passItem.packageDetails.price != null) {
                fareLayout.setVisibility(VISIBLE);
                setFareLayout(passItem.packageDetails);
            } else {
                fareLayout.setVisibility(GONE);
            }
        } else {
            passInfoImage.setVisibility(VISIBLE);
            fareLayout.setVisibility(GONE);
        }
    }

    // Returns true when a state notification was shown in place of the cab image.
    private boolean setNotification(String state, PackageDetails packageDetails) {
        // -1 marks "no badge chosen"; the image is set and true returned only when a case assigned
        // a drawable.
        int drawable = -1;

        switch (state) {
            case "expiring":
                drawable = R.drawable.ic_clock;
                notificationLayout.setVisibility(VISIBLE);
                notificationText.setText(getResources().getString(R.string.expiring_soon_text));
                break;
            case "cancelled":
                drawable = R.drawable.clock_grey;
                notificationLayout.setVisibility(VISIBLE);
                notificationText.setText(getResources().getString(R.string.cancelled_text));
                break;
            case "expired":
                drawable = R.drawable.ic_clock_red;
                notificationLayout.setVisibility(VISIBLE);
                notificationText.setText(getResources().getString(R.string.expired_text));
                break;
            default:
                notificationLayout.setVisibility(GONE);
                break;
        }
        if (drawable != -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notificationImage.setBackground(ContextCompat.getDrawable(getContext(), drawable));
            } else {
                notificationImage.setBackgroundResource(drawable);
            }
            return true;
        }
        return false;
    }

    /**
     * Always makes the icon visible and loads the chosen URL through the shared Volley loader.
     */
    private void setCabImage(PackageDetails packageDetails) {
        cabIconImage.setVisibility(VISIBLE);
        String imageUrl;
        // The auto pass uses the dark icon variant to match its dark text. Every other type uses
        // the regular icon, also when passType is null.
        switch (packageDetails.passType != null ? packageDetails.passType : "") {
            case "cab_pass":
                imageUrl = packageDetails.cabIcon;
                break;
            case "auto_pass":
                imageUrl = packageDetails.cabIconDark;
                break;
            default:
                imageUrl = packageDetails.cabIcon;
                break;
        }
        cabIconImage.setImageUrl(imageUrl, imageLoader);
    }

    /**
     * Picks the label and date by state with a case-sensitive match. For "cancelled" the
     * cancellation date replaces validTill, so a cancelled pass with empty cancellOn shows "" even
     * if validTill is set. Any other state, "active" for example, gets the valid-till label.
     * Callers pass a non-empty state, since a switch on null throws.
     */
    private void setValidityLabel(String passState, String validTill, String cancellOn) {
        switch (passState) {
            case "cancelled":
                validForLabel.setText(R.string.cancelled_on_label_text);
                validTill = StringUtils.isNotEmpty(cancellOn) ? cancellOn : "";
                break;
            case "expired":
                validForLabel.setText(R.string.expired_on_label_text);
                validTill = StringUtils.isNotEmpty(validTill) ? validTill : "";
                break;
            default:
                validForLabel.setText(R.string.valid_till_label_text);
                validTill = StringUtils.isNotEmpty(validTill) ? validTill : "";
                break;
        }

        validityText.setText(validTill);
    }

    /**
     * Caller must ensure price is non-null. For a free trial, only the strike-through text shows,
     * as currency followed by purchaseFare.actualFare. Otherwise the bound pass's subscribedFare
     * wins over purchaseFare. Example: no subscribed fare, actual "99", striked "149": the
     * strike-through shows "149" and the discounted text shows currency_fare filled with the
     * currency and "99". With actual and striked both "99", the strike-through is hidden.
     */
    private void setFareLayout(PackageDetails packageDetails) {
        OlaPassPackagePrice price = packageDetails.price;
        // The title comes from trialText for trials and from subtext for all other prices; an
        // empty value gives "".
        if(price.isTrial){
            fareTitle.setText(StringUtils.isNotEmpty(price.trialText) ? packageDetails.price.trialText : "");
        } else {
            fareTitle.setText(StringUtils.isNotEmpty(price.subtext) ? packageDetails.price.subtext : "");
        }
        String currency = StringUtils.isNotEmpty(packageDetails.currency) ? packageDetails.currency : "";
        OlaPassPackagePrice zeroPrice = packageDetails.price;
        FareInfo fareInfo = zeroPrice.purchaseFare;
        if(zeroPrice.isFreeTrial) {
                actualFareText.setVisibility(VISIBLE);
                actualFareText.setText(StringUtils.isNotNull(fareInfo) ? currency + fareInfo.actualFare : "");
                discountedFareText.setVisibility(GONE);

        } else {
            // Taken from the field set by bindPassItems, not from packageDetails, so it is null
            // until a pass item with a subscribed fare has been bound.
            FareInfo subscribeFare = passItems != null ? passItems.subscribedFare : null;
            if (StringUtils.isNotNull(subscribeFare)) {
                actualFareText.setVisibility(VISIBLE);
                // The strike-through shows the bare number with no currency. A value that is not
                // digits only, such as "149.5", leaves the view visible with empty text.
                actualFareText
                        .setText(StringUtils.isNotEmpty(subscribeFare.strikedFare) && TextUtils.isDigitsOnly(subscribeFare.strikedFare)
                                ? subscribeFare.strikedFare : "");
            } else if (StringUtils.isNotNull(fareInfo) && !isSameFare(fareInfo.actualFare, fareInfo.strikedFare)) {
                actualFareText.setVisibility(VISIBLE);
                actualFareText.setText(StringUtils.isNotEmpty(fareInfo.strikedFare) && TextUtils.isDigitsOnly(fareInfo.strikedFare)
                        ? fareInfo.strikedFare : "");
            } else {
                actualFareText.setVisibility(GONE);
            }
            if(StringUtils.isNotNull(subscribeFare)){
                // Both fare branches need a digits-only fare before filling the currency_fare
                // template; otherwise the discounted text is hidden.
                if(StringUtils.isNotEmpty(subscribeFare.actualFare) && TextUtils.isDigitsOnly(subscribeFare.actualFare)) {
                    discountedFareText.setVisibility(VISIBLE);
                    Phrase formatter = Phrase.from(getContext().getString(R.string.currency_fare));
                    formatter.put("currency", currency);
                    formatter.put("fare", subscribeFare.actualFare);
                    String text = formatter.format().toString();
                    discountedFareText.setText(text);
                } else {
                    discountedFareText.setVisibility(GONE);
                }
            } else if (StringUtils.isNotNull(fareInfo) && StringUtils.isNotEmpty(fareInfo.actualFare)
                    && TextUtils.isDigitsOnly(fareInfo.actualFare)) {
                discountedFareText.setVisibility(VISIBLE);
                Phrase formatter = Phrase.from(getContext().getString(R.string.currency_fare));
                formatter.put("currency", currency);
                formatter.put("fare", fareInfo.actualFare);
                String text = formatter.format().toString();
                discountedFareText.setText(text);
            } else {
                discountedFareText.setVisibility(GONE);
            }
        }
    }

    /**
     * True only when both fares are non-empty and equal, ignoring case; "99" and "99" match, while
     * "99" and "" do not.
     */
    private boolean isSameFare(String actualFare, String strikedFare) {
        return StringUtils.isNotEmpty(actualFare) && StringUtils.isNotEmpty(strikedFare)
                && actualFare.equalsIgnoreCase(strikedFare);
    }

    /**
     * Case-insensitive, so "EXPIRED" and "Cancelled" count as inactive; "inactive" and "expiring"
     * do not.
     */
    private boolean isInactiveState(String passState) {
        boolean isInactive = StringUtils.isNotEmpty(passState) &&
                ("expired".equalsIgnoreCase(passState)
                        || "cancelled".equalsIgnoreCase(passState));
        return isInactive;
    }

    /**
     * Builds the package_type analytics label. A non-trial is labelled "actual pass" only when the
     * subscribed fare is above 1, so "1" or "0" give an empty label, as does a fare that is no
     * number.
     */
    private String resolvePriceType(OlaPassPackagePrice price) {
        String priceType = "";
        if (price != null) {
            if (price.isTrial) {
                // Trials are labelled by the free flag alone; their fare is not checked.
                priceType = price.isFreeTrial == true ? "trial free" : "trial paid";
            } else {
                // Reads price.subscribedFare, not the purchaseFare used for display in
                // setFareLayout.
                FareInfo fareInfo = price.subscribedFare;
                if (fareInfo != null && StringUtils.isNotEmpty(fareInfo.actualFare)
                        && isFareAboveOne(fareInfo.actualFare)) {
                    priceType = "actual pass";
                }
            }
        }
        return priceType;
    }

    /**
     * Trims spaces and allows decimals, so " 2.5 " gives true. "1" and "abc" give false. Callers
     * must pass a non-null string, since parseDouble(null) throws NullPointerException, which is
     * not caught here.
     */
    private static boolean isFareAboveOne(String fare) {
        try {
            return Double.parseDouble(fare.trim()) > 1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Secondary text: the valid-only note, flat-fare title, rides and validity labels, fare title
     * and strike-through fare.
     */
    private void setBottomTextColor(int color) {
        validOnlyText.setTextColor(color);
        flatFareTitle.setTextColor(color);
        ridesLabel.setTextColor(color);
        validForLabel.setTextColor(color);
        fareTitle.setTextColor(color);
        actualFareText.setTextColor(color);
    }

    /**
     * The dialog has a single OK button.
     */
    private void showErrorDialog(String header, String errorText) {
        dialogHelper.showDialog(header, errorText,
                context.getString(R.string.ok));
    }

    /**
     * String.valueOf turns an unset field into the text "null", so the event is still sent before
     * any bind; the payload matches trackRenewPassClicked.
     */
    private void trackRenewErrorPopupShown() {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("entry_point", String.valueOf(entryPoint));
        analyticsMap.put("pass_type", String.valueOf(passType));
        analyticsMap.put("pass_staus", String.valueOf(passState));
        analyticsMap.put("package_type", String.valueOf(packageType));
        analyticsMap.put("package_id", String.valueOf(packageId));
        Analytics.trackEvent("renew_pass_errorpopup_shown", analyticsMap);
    }

    private void trackRenewPassClicked() {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("entry_point", String.valueOf(entryPoint));
        analyticsMap.put("pass_type", String.valueOf(passType));
        analyticsMap.put("pass_staus", String.valueOf(passState));
        analyticsMap.put("package_type", String.valueOf(packageType));
        analyticsMap.put("package_id", String.valueOf(packageId));
        Analytics.trackEvent("renew_pass_clicked", analyticsMap);
    }

    /**
     * Only stores the type; it takes effect on the next bind call and does not redraw the card.
     */
    public void setPassBottomCardType(OlaPassHomeFragment.BottomCardType bottomCardType) {
        this.bottomCardType = bottomCardType;
    }

    /**
     * Binds a package that has not been bought. It sets none of the pass state or analytics
     * fields. The title and city change only when non-empty, the flat fares always use the active
     * colours, and the cab icon loads only for a non-empty pass type. The bottom card shows only
     * for PLAN. Colour and pattern are applied last from passType.
     */
    public void bindPackageDetails(PackageDetails packageDetails) {
        if(packageDetails != null) {
            if(StringUtils.isNotEmpty(packageDetails.passTitle)) {
                titleText.setText(packageDetails.passTitle);
            }
            showFlatFares(packageDetails.flatFares, packageDetails.currency, packageDetails.passType, false);
            if (StringUtils.isNotEmpty(packageDetails.passType)) {
                setCabImage(packageDetails);
            }
            if (OlaPassHomeFragment.BottomCardType.PLAN.equals(bottomCardType)) {
                cardBottomPart.setVisibility(VISIBLE);
                setPackageBottomCard(packageDetails);
            } else {
                cardBottomPart.setVisibility(GONE);
            }
            if(StringUtils.isNotEmpty(packageDetails.city)) {
               cityName = packageDetails.city;
               cityText.setText(cityName);
            }
            setCardColor(packageDetails.passType);
            setCardPattern(packageDetails.passType);
        }
    }

    /**
     * Binds a bought pass and keeps the item, entry point, state and renew package id for renew
     * and analytics. The badge takes the place of the cab icon for expiring, cancelled and expired
     * states. An inactive state applies the grey look, whatever the type. The bottom section comes
     * from the card type. A null item only clears the stored item and records the entry point.
     */
    public void bindPassItems(PassItems passItem, String entryPoint) {
        this.passItems = passItem;
        this.entryPoint = entryPoint;
        if (passItem != null) {
            // Worked out once and reused for the flat-fare colours and the card colour.
            boolean isInactive = isInactiveState(passItem.passState);
            boolean isAutoRenewEnable = false;
            if(passItem.autoRenewInfo != null) {
                isAutoRenewEnable = passItem.autoRenewInfo.isAutoRenewOn;
            }
            final PackageDetails packageDetails = passItem.packageDetails;
            if(packageDetails != null) {
            passType = packageDetails.passType;
            if(StringUtils.isNotEmpty(packageDetails.passTitle)) {
                    titleText.setText(packageDetails.passTitle);
                }
                showFlatFares(packageDetails.flatFares, packageDetails.currency, packageDetails.passType, isInactive);
                if (StringUtils.isNotEmpty(passItem.passState)) {
                    // When a badge is shown, the cab icon is not loaded, so the view keeps
                    // whatever it showed before.
                    boolean isSuccess = setNotification(passItem.passState, packageDetails);
                    if (!isSuccess) {
                        setCabImage(packageDetails);
                    }
                } else {
                    setCabImage(packageDetails);
                }
                if (StringUtils.isNotEmpty(packageDetails.city)) {
                    cityName = packageDetails.city;
                    cityText.setText(cityName);
                }
                // For example, a paid non-trial pass with subscribed fare "499" gives "actual
                // pass", and a free trial gives "trial free".
                packageType = resolvePriceType(packageDetails.price);
                packageId = packageDetails.packageId;
            }
            passState = passItem.passState;
            renewPackageId = passItem.renewPackageId;
            // The inactive look overrides the type colours, but the pattern below is still chosen
            // by type, so an expired cab pass keeps the cab pattern over the grey background.
            if (isInactive) {
                applyInactiveCardColor();
            } else {
                setCardColor(passItem.packageDetails != null ? passItem.packageDetails.passType : "");
            }
            setCardPattern(passItem.packageDetails != null ? passItem.packageDetails.passType : "");
            // Forced visible here so that only the NONE type hides the bottom part.
            cardBottomPart.setVisibility(VISIBLE);
            applyBottomCardType(bottomCardType, passItem);
        }
    }

    /**
     * Switches on the card type, so it must be non-null. PASS with an empty state leaves the
     * bottom views as the last bind left them.
     */
    private void applyBottomCardType(OlaPassHomeFragment.BottomCardType bottomCardType, PassItems passItem){
        switch(bottomCardType){
            case PLAN:
                if(passItem.packageDetails != null ){
                    setPackageBottomCard(passItem.packageDetails);
                }
                break;
            case PASS:
                if(StringUtils.isNotEmpty(passItem.passState)){
                    String passState = passItem.passState;
                    // An "inactive" pass shows the inactive message with the info icon and no
                    // fare.
                    if("inactive".equalsIgnoreCase(passState)){
                        setRenewState(passItem, false);
                    } else {
                        cardBottomPart.setVisibility(VISIBLE);
                        ridesLayout.setVisibility(VISIBLE);
                        validityLayout.setVisibility(VISIBLE);
                        fareLayout.setVisibility(GONE);
                        renewActivationText.setVisibility(GONE);
                        // The renew CTA appears only for expired or expiring passes with
                        // isCanRenewOn set; every other case shows the info icon.
                        if("expired".equalsIgnoreCase(passState) || "expiring".equalsIgnoreCase(passState)) {
                            if(passItem.isCanRenewOn) {
                                renewCta.setVisibility(VISIBLE);
                                passInfoImage.setVisibility(GONE);
                            } else {
                                renewCta.setVisibility(GONE);
                                passInfoImage.setVisibility(VISIBLE);
                            }
                        } else {
                            renewCta.setVisibility(GONE);
                            passInfoImage.setVisibility(VISIBLE);
                        }
                        // The state passed here is already known to be non-empty, which the switch
                        // in setValidityLabel requires.
                        setValidityLabel(passState, passItem.validTill, passItem.cancellOn);
                        ridesLabel.setText(R.string.rides_left_label_text);
                        ridesText.setText((StringUtils.isNotEmpty(passItem.ridesLeft)) ? passItem.ridesLeft : "");
                    }
                }
                break;
            case RENEW:
                setRenewState(passItem, true);
                break;
            case NONE:
                cardBottomPart.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the title and list when the list is null or empty. Inactive passes get dark text and
     * dark dividers. Active cab and bike passes, matched here ignoring case, get white text with
     * translucent dividers; all other types get dark text.
     */
    private void showFlatFares(ArrayList<FlatFare> flatFare, String currency, String passType, boolean isInactive) {
        int textColor;
        int dividerColor;
        if (flatFare != null && flatFare.size() > 0) {
            flatFareTitle.setVisibility(VISIBLE);
            flatFaresView.setVisibility(VISIBLE);
            if(isInactive) {
                textColor = context.getResources().getColor(R.color.ola_text_pitch_black_86);
                dividerColor = context.getResources().getColor(R.color.ola_40_percent_black);
                setupFlatFares(flatFare, currency, textColor, dividerColor);
            } else {
                    if ("cab_pass".equalsIgnoreCase(passType) || "bike_pass".equalsIgnoreCase(passType)) {
                        textColor = context.getResources().getColor(R.color.ola_white);
                        dividerColor = context.getResources().getColor(R.color.ola_40_percent_transparency);
                    } else {
                        textColor = context.getResources().getColor(R.color.ola_text_pitch_black_86);
                        dividerColor = context.getResources().getColor(R.color.ola_40_percent_black);
                    }
                    setupFlatFares(flatFare, currency, textColor, dividerColor);
            }
        } else {
            flatFaresView.setVisibility(GONE);
            flatFareTitle.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The renew CTA is the only view registered, so other ids fall through with no action.
        switch (view.getId()) {
            case R.id.renew_cta:
                renewPass();
                break;
        }
    }

    // Fetches the renewal package and opens the buy screen on success.
    public void renewPass() {
        // The service is created from the app component once and cached.
        if(packageApi == null) {
            packageApi = appComponent.getService(OlaPassService.class);
        }
        // The query has a single entry holding the renewal package id from the last bindPassItems
        // call.
        final Map<String, String> queryMap = new HashMap<>(1);
        queryMap.put("package_id", renewPackageId);
        // The request runs asynchronously, so the loader is shown after the call returns and is
        // dismissed in the callback.
        packageApi.getPackageDetails(queryMap).enqueue("v1/ola_pass/get_package_details",
                packageDetailsCallback);
        loader.show();
        trackRenewPassClicked();
    }

    /**
     * Both outcomes first dismiss the loader that renewPass showed.
     */
    private ResponseCallback<PackageDetails, HttpsErrorCodes> packageDetailsCallback = new ResponseCallback<PackageDetails, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable pError, HttpsErrorCodes pErrorResponse) {
            loader.dismiss();
            // A server error body supplies the dialog header and text; without one, generic
            // failure strings are shown.
            if(pErrorResponse != null){
                showErrorDialog(pErrorResponse.getHeader(), pErrorResponse.getText());
            } else {
                showErrorDialog(context.getResources().getString(R.string.generic_failure_header),
                        context.getResources().getString(R.string.generic_failure_desc));
            }
            trackRenewErrorPopupShown();
        }

        @Override
        public void onSuccess(PackageDetails pResponse) {
            loader.dismiss();
            // A null body only dismisses the loader: no dialog and no navigation follow.
            if(pResponse != null) {
                openOlaPassBuy(pResponse);
            }
        }
    };

    /**
     * Wraps the package with Parceler under "package_details" and flags the launch as a renewal,
     * not a recommendation, for the buy screen.
     */
    private void openOlaPassBuy(PackageDetails packageDetails){
        Intent olaPassBuyIntent = new Intent(context, OlaPassBuyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("package_details", Parcels.wrap(packageDetails));
        bundle.putBoolean("from_recommended", false);
        bundle.putBoolean("from_renew", true);
        olaPassBuyIntent.putExtras(bundle);
        context.startActivity(olaPassBuyIntent);
    }
}
