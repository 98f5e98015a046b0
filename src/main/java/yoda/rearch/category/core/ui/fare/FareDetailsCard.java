/*
 * Builds and fills a fare details panel: a summary with a title, an image, amenities and the
 * included cars, plus a fare breakup that can switch to a rate card. Nothing is inflated until
 * inflate3 runs, which finds the views, orders the breakup and cars sections by category and binds
 * the data; getRootView returns null before that. The breakup list and the rate card share one
 * header area and one adapter field, so each switch between them rebinds the header. Row taps come
 * back through onFareItemClick, which opens the rate card or a deep link. The done button either
 * returns from the rate card to the breakup or hands control to the RateCardListener.
 */
package yoda.rearch.category.core.ui.fare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.utils.DeepLinkHandler;

import daltetia.cabcategory.SectionType;
import daltetia.cards.AmenitiesCard;
import daltetia.model.FeaturesModel;

import java.util.ArrayList;
import java.util.List;

import yoda.rearch.models.CarModel;
import yoda.rearch.models.CarsData;
import yoda.rearch.models.FeaturesItem;
import yoda.rearch.models.MerchandisingData;
import yoda.rearch.models.pricing.AddonFareDetails;
import yoda.rearch.models.pricing.BreakUpItem;
import yoda.rearch.models.pricing.BreakUpItemExtensionsKt;
import yoda.rearch.models.pricing.FareBreakUp;
import yoda.rearch.models.pricing.FareBreakUpKt;
import yoda.rearch.models.pricing.ItemsItem;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class FareDetailsCard implements FareBreakupAdapter.FareItemClickListener {

    private Context context;
    private View rootView;
    private TextView headerText;
    private TextView subHeaderText;
    private AppCompatImageView imageView;
    private FrameLayout layoutOne;
    private FrameLayout layoutTwo;
    private Group subscriptionGroup;
    private AppCompatTextView breakupText;
    private AppCompatTextView breakupAmount;
    private AppCompatTextView subscriptionText;
    private AppCompatTextView subscriptionAmount;
    private TextView fareDisplayText;
    private TextView fareSubText;
    private TextView fareAmount;
    private TextView detailsCta;
    private LinearLayout detailsLayout;
    private RecyclerView fareBreakupRecycler;
    private TextView noteText;
    private LinearLayout rateCardLayout;
    private RecyclerView rateCardRecycler;
    private TextView rateCardNoteText;
    private View breakupView;
    private LinearLayout carsLayout;
    private TextView carsTitle;
    private TextView carsSubtitle;
    private ImageView carsImage;
    private AmenitiesCard amenitiesCard;
    private AppCompatTextView doneButton;
    /**
     * Holds whichever list adapter was built last; showRateCard overwrites the breakup adapter
     * reference.
     */
    private FareBreakupAdapter adapter;
    private FareBreakUp fareDetails;
    /**
     * Used when the breakup has no rows, or when a row with a "rate_card" action is tapped.
     */
    private FareBreakUp rateCardDetails;
    private RateCardListener rateCardListener;
    private String title;
    private String subtitle;
    private MerchandisingData fareItem;
    /**
     * Prefix for every image URL; when it is empty, no remote images or amenities are shown.
     */
    private String imageKey;
    private SectionType cabCategory;
    /**
     * Only the value "outstation", compared ignoring case, changes the section order.
     */
    private final String category;
    /**
     * Passed to the header value helpers and to each row's isInclude filter.
     */
    private boolean showIncluded;
    private LinkListener linkListener;

    /**
     * Only stores its arguments; no views exist until inflate3 is called.
     */
    public FareDetailsCard(Context context, FareBreakUp fareDetails, FareBreakUp rateCardDetails,
                           RateCardListener rateCardListener, String title, String subTitle, MerchandisingData fareItem,
                           String imageKey, SectionType cabCategory, String category, boolean showIncluded,
                           LinkListener linkListener) {
        this.context = context;
        this.category = category;
        this.fareDetails = fareDetails;
        this.rateCardDetails = rateCardDetails;
        this.rateCardListener = rateCardListener;
        this.title = title;
        this.subtitle = subTitle;
        this.fareItem = fareItem;
        this.cabCategory = cabCategory;
        this.imageKey = imageKey;
        this.showIncluded = showIncluded;
        this.linkListener = linkListener;
    }

    private void findViews(LayoutInflater inflater) {
        // Each of the three layouts is inflated without a parent, and two of them are later added
        // to layoutOne or layoutTwo according to the category.
        rootView = inflater.inflate(R.layout.fare_details_layout, null);
        headerText = rootView.findViewById(R.id.header_txt);
        subHeaderText = rootView.findViewById(R.id.sub_header_txt);
        imageView = rootView.findViewById(R.id.image_view);
        layoutOne = rootView.findViewById(R.id.layout_one);
        layoutTwo = rootView.findViewById(R.id.layout_two);

        breakupView = inflater.inflate(R.layout.fare_breakup_layout, null);
        subscriptionGroup = breakupView.findViewById(R.id.subscription_group);
        breakupText = breakupView.findViewById(R.id.breakup_text);
        breakupAmount = breakupView.findViewById(R.id.breakup_amount);
        subscriptionText = breakupView.findViewById(R.id.subscription_text);
        subscriptionAmount = breakupView.findViewById(R.id.subscription_amount);
        fareDisplayText = breakupView.findViewById(R.id.fare_display_text);
        fareSubText = breakupView.findViewById(R.id.fare_sub_text);
        fareAmount = breakupView.findViewById(R.id.fare_amount);
        detailsCta = breakupView.findViewById(R.id.details_cta);
        detailsLayout = breakupView.findViewById(R.id.details_layout);
        fareBreakupRecycler = breakupView.findViewById(R.id.fare_breakup_view);
        noteText = (TextView) breakupView.findViewById(R.id.note_text);
        rateCardLayout = (LinearLayout) breakupView.findViewById(R.id.rate_card_layout);
        rateCardRecycler = (RecyclerView) breakupView.findViewById(R.id.rate_card_breakup_view);
        rateCardNoteText = (TextView) breakupView.findViewById(R.id.rate_card_note_text);

        carsLayout = (LinearLayout) inflater.inflate(R.layout.fare_cars_layout, null);
        carsTitle = carsLayout.findViewById(R.id.cars_layout_title);
        carsSubtitle = carsLayout.findViewById(R.id.cars_layout_subtitle);
        carsImage = carsLayout.findViewById(R.id.cars_image);
        amenitiesCard = rootView.findViewById(R.id.merchandise_icons);

        doneButton = (AppCompatTextView) rootView.findViewById(R.id.btn_done);
        doneButton.setOnClickListener((DebounceClickListener) view -> onDoneClicked(view));

        // Tapping anywhere on the breakup section expands it, the same way bindFareData expands it
        // automatically.
        breakupView.setOnClickListener((DebounceClickListener) view -> onBreakupClicked(view));

        // Outstation shows the cars section above the fare breakup
        if ("outstation".equalsIgnoreCase(category)) {
            layoutOne.addView(carsLayout);
            layoutTwo.addView(breakupView);
        } else {
            layoutOne.addView(breakupView);
            layoutTwo.addView(carsLayout);
        }
        // Binding runs last because it touches views from all three inflated layouts.
        bindFareData();
    }

    private void bindFareData() {
        headerText.setText(title);
        // Without a summary item every summary view is hidden, but the fare breakup below is still
        // bound.
        if (null != fareItem) {
            if (null != fareItem.getSubText()) {
                subHeaderText.setVisibility(View.VISIBLE);
                subHeaderText.setText(fareItem.getSubText());
            } else {
                subHeaderText.setVisibility(View.GONE);
            }
            // The remote image loads only when both the key and the path are non-empty; otherwise
            // imageView keeps whatever the layout shows.
            if (ObjectsUtils.isNotEmpty(imageKey) && ObjectsUtils.isNotEmpty(fareItem.getImageUrl())) {
                String url = buildImageUrl(imageKey, fareItem.getImageUrl());
                GlideHelper.withContext(imageView.getContext()).load(url)
                        .placeholder(R.drawable.drawable_mock_image).error(R.drawable.drawable_mock_image).into(imageView);
            }
            ArrayList<FeaturesItem> features = fareItem.getFeatures();
            // Amenities need both an image key and at least one feature; the key passed on already
            // has the device density appended.
            boolean canShowMerchandises = ObjectsUtils.isNotEmpty(imageKey) && ObjectsUtils.isNotEmptyList(features);
            if (canShowMerchandises) {
                amenitiesCard.bindFeatures(imageKey + DeviceInfo.getDeviceDensity(), buildFeatures(features));
                amenitiesCard.setVisibility(View.VISIBLE);
            } else {
                amenitiesCard.setVisibility(View.GONE);
            }

            CarsData carData = fareItem.getCars();
            if (null != carData && carData.isValid()) {
                carsLayout.setVisibility(View.VISIBLE);
                carsTitle.setText(carData.getHeader());
                carsSubtitle.setText(joinCarModels(carData.getCarModels()));
                // The cars image is made visible only when a URL can be built; the bitmap target
                // sets the loaded image or, on clear, the placeholder.
                if (ObjectsUtils.isNotEmpty(imageKey) && ObjectsUtils.isNotEmpty(carData.getImageUrl())) {
                    String url = buildImageUrl(imageKey, carData.getImageUrl());
                    GlideHelper.withContext(carsImage.getContext()).asBitmap()
                            .load(url).placeholder(R.drawable.ic_placeholder_medium)
                            .error(R.drawable.ic_placeholder_medium)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    carsImage.setImageBitmap(resource);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                    carsImage.setImageDrawable(placeholder);
                                }
                            });
                    carsImage.setVisibility(View.VISIBLE);
                }
            } else {
                carsLayout.setVisibility(View.GONE);
            }
        } else {
            hideSummaryViews();
        }

        // The breakup section is shown only when fare details exist. The details CTA is offered
        // when there are breakup rows or, failing that, a rate card.
        if (fareDetails != null) {
            breakupView.setVisibility(View.VISIBLE);
            bindHeader(fareDetails);
            if (fareDetails.getBreakUp() != null) {
                detailsCta.setVisibility(View.VISIBLE);
                final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                adapter = new FareBreakupAdapter(buildBreakupItems(fareDetails.getBreakUp()), this, cabCategory);
                fareBreakupRecycler.setLayoutManager(linearLayoutManager);
                fareBreakupRecycler.setAdapter(adapter);
            } else if (rateCardDetails != null) {
                detailsCta.setVisibility(View.VISIBLE);
                // With no breakup rows, the rate card is bound at once, so expanding shows it
                // instead.
                showRateCard();
            } else {
                detailsCta.setVisibility(View.GONE);
            }
            bindNote(fareDetails);
            // For PRICING and ALLOCATION the section opens expanded at once, which also hides the
            // CTA; in other categories it stays collapsed behind the CTA.
            if (detailsCta.getVisibility() == View.VISIBLE &&
                    (cabCategory == SectionType.PRICING || cabCategory == SectionType.ALLOCATION)) {
                toggleDetailsCard();
            } else if (detailsCta.getVisibility() == View.GONE) {
                if (ObjectsUtils.isNotEmpty(fareDetails.getNote())) {
                    noteText.setVisibility(View.VISIBLE);
                } else {
                    noteText.setVisibility(View.GONE);
                }
            }
        } else {
            breakupView.setVisibility(View.GONE);
        }
    }

    private void onDoneClicked(View view) {
        // From the rate card, done returns to the breakup only if breakup rows exist. In every
        // other case, including the plain breakup view, it calls rateCardListener, which must
        // therefore be set.
        if (rateCardLayout.getVisibility() == View.VISIBLE && fareDetails != null && fareDetails.getBreakUp() != null) {
            showBreakup();
        } else {
            rateCardListener.onRateCardBack();
        }
    }

    private void onBreakupClicked(View view) {
        toggleDetailsCard();
    }

    /**
     * Sets text only, and its callers decide the visibility of noteText; an empty note leaves the
     * previous text in place.
     */
    private void bindNote(FareBreakUp fareDetails) {
        String note = fareDetails.getNote();
        if (ObjectsUtils.isNotEmpty(note)) {
            SpannableString spannableString = new SpannableString(note);
            // Replace the "<au>" / "<ad>" marker with the peak / lean price icon
            if (note.contains("<au>")) {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_peak_price_rate_card);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                // Only the first marker is replaced, and "<au>" wins if both markers appear; the
                // four marker characters become the icon. Example: "Fares are <au> now" puts the
                // span over indices 10 to 14.
                spannableString.setSpan(imageSpan, note.indexOf("<au>"), note.indexOf("<au>") + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (note.contains("<ad>")) {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_lean_price_rate_card);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                spannableString.setSpan(imageSpan, note.indexOf("<ad>"), note.indexOf("<ad>") + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            noteText.setText(spannableString);
        }
    }

    /**
     * Writes into the header views shared by the breakup and the rate card, so whichever source
     * was bound last decides what they show.
     */
    private void bindHeader(FareBreakUp fareDetails) {
        // Without a header value, the title, sub text and amount are hidden; the subscription
        // group keeps its previous visibility.
        if (fareDetails.getHeaderValue() != null) {
            if (ObjectsUtils.isNotEmpty(fareDetails.getHeaderText())) {
                fareDisplayText.setVisibility(View.VISIBLE);
                fareDisplayText.setText(fareDetails.getHeaderText());
            } else {
                fareDisplayText.setVisibility(View.GONE);
            }
            AddonFareDetails addonFareDetails = fareDetails.getAddOnFareDetails();
            if (ObjectsUtils.isNotNull(addonFareDetails)) {
                subscriptionGroup.setVisibility(View.VISIBLE);
                breakupText.setText(addonFareDetails.getBreakupHeader());
                breakupAmount.setText(addonFareDetails.getBreakupValue());
                subscriptionText.setText(addonFareDetails.getSubscriptionHeader());
                subscriptionAmount.setText(addonFareDetails.getSubscriptionValue());
            } else {
                subscriptionGroup.setVisibility(View.GONE);
            }
            if (ObjectsUtils.isNotEmpty(fareDetails.getHeaderSubText())) {
                fareSubText.setVisibility(View.VISIBLE);
                fareSubText.setText(fareDetails.getHeaderSubText());
            } else {
                fareSubText.setVisibility(View.GONE);
            }
            fareAmount.setVisibility(View.VISIBLE);
            // The amount text is computed by the helper from the details and showIncluded, rather
            // than read directly from the header value.
            fareAmount.setText(FareBreakUpKt.getHeaderValue(fareDetails, showIncluded));
        } else {
            fareDisplayText.setVisibility(View.GONE);
            fareSubText.setVisibility(View.GONE);
            fareAmount.setVisibility(View.GONE);
        }
    }

    /**
     * Returns from the rate card. It rebinds the header from fareDetails because showRateCard
     * overwrote it, and restores the summary views hidden on entry; noteText is made visible here
     * even when the note is empty.
     */
    private void showBreakup() {
        detailsLayout.setVisibility(View.VISIBLE);
        noteText.setVisibility(View.VISIBLE);
        rateCardLayout.setVisibility(View.GONE);
        if (null != fareDetails) {
            bindHeader(fareDetails);
        }
        updateSummaryVisibility();
    }

    /**
     * Undoes hideSummaryViews using the conditions from the summary binding, except that the sub
     * text now needs a non-empty string rather than just a non-null one; does nothing without a
     * summary item.
     */
    private void updateSummaryVisibility() {
        if (null != fareItem) {
            subHeaderText.setVisibility(
                    ObjectsUtils.isNotEmpty(fareItem.getSubText()) ? View.VISIBLE : View.GONE);
            imageView.setVisibility(View.VISIBLE);
            CarsData carData = fareItem.getCars();
            carsLayout.setVisibility(
                    (null != carData && carData.isValid()) ? View.VISIBLE : View.GONE);
        }
    }

    private void showRateCard() {
        // With no rate card nothing is rebound, and the rate card layout shows whatever it last
        // held.
        if (rateCardDetails != null) {
            bindHeader(rateCardDetails);
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            // Replaces the adapter field; only the rate card recycler receives the new adapter,
            // and the breakup recycler keeps its own.
            adapter = new FareBreakupAdapter(buildBreakupItems(rateCardDetails.getBreakUp()), this, cabCategory);
            rateCardRecycler.setLayoutManager(linearLayoutManager);
            rateCardRecycler.setAdapter(adapter);
            if (ObjectsUtils.isNotEmpty(rateCardDetails.getNote())) {
                rateCardNoteText.setText(rateCardDetails.getNote());
                rateCardNoteText.setVisibility(View.VISIBLE);
            } else {
                rateCardNoteText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expanding is one-way: the CTA is hidden, and either the breakup rows or, without them, the
     * rate card is shown.
     */
    private void toggleDetailsCard() {
        detailsCta.setVisibility(View.GONE);
        if (this.fareDetails == null || this.fareDetails.getBreakUp() == null) {
            detailsLayout.setVisibility(View.GONE);
            rateCardLayout.setVisibility(View.VISIBLE);
        } else {
            detailsLayout.setVisibility(View.VISIBLE);
            rateCardLayout.setVisibility(View.GONE);
            if (ObjectsUtils.isNotEmpty(this.fareDetails.getNote())) {
                noteText.setVisibility(View.VISIBLE);
            } else {
                noteText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Flattens sections into adapter rows: a header row when the section has header text, then
     * each valid row that passes isInclude, then a separator. Sections with a null item list are
     * skipped entirely, header included. Example: two sections, each with header text and two
     * valid included items, give header, item, item, separator, header, item, item, separator, and
     * the adapter hides the final separator.
     */
    private ArrayList<ItemsItem> buildBreakupItems(List<BreakUpItem> breakup) {
        ArrayList<ItemsItem> items = new ArrayList<>();
        if (null != breakup) {
            for (BreakUpItem breakupItem : breakup) {
                if (null != breakupItem.getItems()) {
                    if (ObjectsUtils.isNotEmpty(breakupItem.getHeaderText())) {
                        // A header row carries the header text, the value from the extension
                        // helper with showIncluded, and the sub text, with type "header" so the
                        // adapter draws it as a header.
                        items.add(new ItemsItem(breakupItem.getHeaderText(),
                                BreakUpItemExtensionsKt.getHeaderValueBreakUpItem(breakupItem, showIncluded),
                                breakupItem.getHeaderSubText(), null, null,
                                null, "header"));
                    }
                    for (ItemsItem item : breakupItem.getItems()) {
                        if (item.isValid() && item.isInclude(showIncluded)) {
                            items.add(item);
                        }
                    }
                    // Separate sections unless the last row is already a non-item row
                    if (items.size() > 0 && items.get(items.size() - 1).isValid()) {
                        items.add(new ItemsItem(null, null, null,
                                null, null, null, "separator"));
                    }
                }
            }
        }
        return items;
    }

    /**
     * Keeps only features tagged "merchandise", ignoring case, and copies their text, sub text and
     * icon URL; the list must be non-null, which bindFareData checks first.
     */
    private ArrayList<FeaturesModel> buildFeatures(ArrayList<FeaturesItem> features) {
        ArrayList<FeaturesModel> rows = new ArrayList<>();
        for (FeaturesItem feat : features) {
            if ("merchandise".equalsIgnoreCase(feat.getTag())) {
                FeaturesModel featuresModel = new FeaturesModel();
                featuresModel.title = feat.getText();
                featuresModel.description = feat.getSubText();
                featuresModel.iconUrl = feat.getIconUrl();
                rows.add(featuresModel);
            }
        }
        return rows;
    }

    /**
     * Joins the key, the device density and the image path, with a slash only before the path.
     * Example: key K, density D and path p give KD/p.
     */
    private String buildImageUrl(String hostProtocol, String image) {
        StringBuilder builder = new StringBuilder(hostProtocol);
        builder.append(DeviceInfo.getDeviceDensity());
        builder.append("/");
        builder.append(image);
        return builder.toString();
    }


    /**
     * Each name is followed by ", ", and then only the final comma is removed, leaving a trailing
     * space: models A and B give "A, B, " and then "A, B ". An empty or null list gives an empty
     * string.
     */
    private String joinCarModels(List<CarModel> carModelList) {
        StringBuilder builder = new StringBuilder();
        if (null != carModelList && carModelList.size() > 0) {
            for (CarModel carModel : carModelList) {
                builder.append(carModel.getName());
                builder.append(", ");
            }
        }
        // Drop the trailing comma
        if (builder.length() > 1
                && builder.charAt(builder.length() - 2) == ',') {
            builder.deleteCharAt(builder.length() - 2);
        }
        return builder.toString();
    }

    public View getRootView() {
        // Null until inflate3 has inflated the layout.
        return rootView;
    }

    @Override
    public void onFareItemClick(int position, ItemsItem itemsItem) {
        // Rows without an action are ignored, as are actions other than "rate_card" and "link".
        if (ObjectsUtils.isNotNull(itemsItem) && ObjectsUtils.isNotEmpty(itemsItem.getAction())) {
            switch (itemsItem.getAction()) {
                case "rate_card":
                    // Opening the rate card hides the summary and the breakup; showBreakup and
                    // updateSummaryVisibility restore them later.
                    hideSummaryViews();
                    detailsLayout.setVisibility(View.GONE);
                    noteText.setVisibility(View.GONE);
                    rateCardLayout.setVisibility(View.VISIBLE);
                    showRateCard();
                    break;
                case "link":
                    // A link action with an empty link does nothing; otherwise the optional
                    // listener is told before the deep link is handled.
                    if (ObjectsUtils.isNotEmpty(itemsItem.getCtaLink())) {
                        if (null != linkListener) {
                            linkListener.onLinkClick();
                        }
                        DeepLinkHandler.handleDeepLinkString(context, itemsItem.getCtaLink());
                    }
                    break;
            }
        }
    }

    /**
     * Used when there is no summary item and when the rate card opens.
     */
    private void hideSummaryViews() {
        subHeaderText.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        carsLayout.setVisibility(View.GONE);
    }

    public void inflate3() {
        // Without a context or an inflater service, no views are created and the card stays empty.
        if (null != context) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (null != inflater) {
                findViews(inflater);
            }
        }
    }

    public interface RateCardListener {
        void onRateCardBack();
    }

    public interface LinkListener {
        void onLinkClick();
    }
}
