/*
 * Builds the content shown once an outstation ride is scheduled, from PreBookingData and an
 * AllocationModel. show() inflates one of two layouts and fills in the trip dates. It then binds
 * either the full outstation view (addresses, vehicle, terms link, fare rows) or the simpler
 * default view (fare and driver image). In the outstation path, fare and category info taps fill
 * one shared BottomSheetDialog created during binding, while the terms link opens its own sheet.
 * Done and back both report the booking id to the RideScheduledListener.
 */
package yoda.rearch.allocation.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.utils.SDKVersionUtils;
import com.lorvinor.customer.utils.StringUtils;

import daltetia.cabcategory.SectionType;
import daltetia.utils.CabImageUtils;

import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.category.outstation.OutstationNotesAdapter;
import yoda.rearch.category.outstation.PreBookingData;
import yoda.rearch.core.rideservice.PaymentBreakupView;
import yoda.rearch.models.MerchandisingData;
import yoda.rearch.models.allocation.AllocationModel;
import yoda.rearch.models.allocation.FareDetails;
import yoda.rearch.models.outstation.booking.OutstationPreBookingModel;
import yoda.rearch.models.pricing.Pricing;
import yoda.rearch.RideScreenAnalytics;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

/**
 * Acts as the RateCardListener for the FareDetailsCard it opens, so that card's back action closes
 * the shared sheet.
 */
public class OutstationRideSheet implements FareDetailsCard.RateCardListener {

    private Context context;
    private View rootView;
    /**
     * Created only in bindOutstationDetails and reused for each info sheet. showSheet and
     * dismissBottomSheet read it, so they work only after the outstation layout is bound.
     */
    private BottomSheetDialog bottomSheet;
    private PreBookingData preBookingData;
    /**
     * Read while binding; it must be set through setNotes before show(), or the terms link gets no
     * click handler.
     */
    private OutstationPreBookingModel.Notes notes;
    private RideScheduledView.RideScheduledListener listener;
    private AllocationModel allocationModel;
    /**
     * Passed back through listener.onAction on both done and back.
     */
    String bookingId;


    private TextView headerText;
    private TextView subHeaderText;
    private AppCompatTextView doneButton;
    private ImageView driverImage;
    private TextView timeText;
    private TextView fareText;


    private TextView timeHeaderText;

    /**
     * Only stores its arguments; nothing is inflated until show() is called.
     */
    public OutstationRideSheet(Context context, RideScheduledView.RideScheduledListener listener, AllocationModel allocationModel, PreBookingData data,String bookingId) {
        this.context = context;
        this.preBookingData = data;
        this.listener = listener;
        this.allocationModel = allocationModel;
        this.bookingId = bookingId;

    }

    /**
     * Builds one fare line, with the header at the start edge and the value at the end edge of the
     * same RelativeLayout.
     */
    private RelativeLayout createFareRow(FareDetails fareDetails, boolean needtoAddMargin, boolean checkPricing) {
        RelativeLayout itemContainer = new RelativeLayout(context);

        // Params with a bottom margin are set only when needtoAddMargin is false, and
        // bindOutstationDetails passes false just for the last row.
        if (!needtoAddMargin) {
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.margin_4));
            itemContainer.setLayoutParams(params1);
        }

        TextView headerTxt = new TextView(context);
        headerTxt.setText(fareDetails.getHeader());
        String fontType = fareDetails.getFontType();
        // fontType must not be null, since switching on a null String throws NullPointerException.
        // H1 gives 16sp medium black text, H2 gives 14sp regular grey, and any other value keeps
        // the TextView defaults.
        switch (fontType) {
            case "H1":
                headerTxt.setTextSize(16);
                headerTxt.setTextColor(context.getResources().getColor(R.color.black_86));
                headerTxt.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_medium));
                break;
            case "H2":
                headerTxt.setTextSize(14);
                headerTxt.setTextColor(context.getResources().getColor(R.color.sub_text_grey));
                headerTxt.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular));
                break;
        }

        final Pricing priceInfoObject = preBookingData.pricing;

        // Only the first row is built with checkPricing true. When pricing is present, that row
        // gets an info icon that opens the payment breakup.
        if (checkPricing && priceInfoObject != null) {
            headerTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_white_circle_svg, 0);
            headerTxt.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.margin_4));
            headerTxt.setOnClickListener(view -> onFareInfoClicked(priceInfoObject, view));
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        itemContainer.addView(headerTxt, params);


        TextView valueTxt = new TextView(context);
        valueTxt.setText(fareDetails.getValue());
        valueTxt.setTextSize(14);
        valueTxt.setTextColor(context.getResources().getColor(R.color.sub_text_grey));

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        itemContainer.addView(valueTxt, params3);

        return itemContainer;
    }

    /**
     * bottomSheet must already exist; the isShowing check skips dismiss when the sheet is hidden.
     */
    private void dismissBottomSheet() {
        if (bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
    }

    /**
     * isOutstationLayout selects the newer outstation layout; otherwise the default layout is used.
     */

    private void inflateLayout(LayoutInflater inflater, boolean isOutstationLayout) {
        if (isOutstationLayout) {
            // Inflated with no parent; getRootView() hands the view out for placement.
            rootView = inflater.inflate(R.layout.outstation_ride_scheduled_layout_new, null);
        } else {
            rootView = inflater.inflate(R.layout.outstation_ride_scheduled_layout, null);
        }
        headerText = rootView.findViewById(R.id.header_txt);
        subHeaderText = rootView.findViewById(R.id.sub_header_txt);
        doneButton = (AppCompatTextView) rootView.findViewById(R.id.btn_done);
        doneButton.setOnClickListener((DebounceClickListener) OutstationRideSheet.this::onDoneClicked);
        timeText = rootView.findViewById(R.id.time_tv);
        String dateStr;
        // A one_way trip, matched ignoring case, shows only the leave date; any other trip type
        // shows leave and return dates joined by " - ".
        if ("one_way".equalsIgnoreCase(preBookingData.tripType)) {
            dateStr = StringUtils.formatDate(preBookingData.leaveTimeMillis);

        } else {
            dateStr = StringUtils.formatDate(preBookingData.leaveTimeMillis) + " - " + StringUtils.formatDate(preBookingData.returnTimeMillis);
        }

        timeText.setText(dateStr);

        // Layout-specific views are bound only after the shared header, sub-header, done button
        // and time views have been found.
        if (isOutstationLayout) {
            bindOutstationDetails(inflater);
        } else {
            bindDefaultDetails();
        }
    }


    private void onFareInfoClicked(Pricing pricing, View v) {
        showPaymentBreakup(pricing);
    }

    /**
     * Done and back give the listener the same booking id, so the listener cannot tell the two
     * apart.
     */
    private void onDoneClicked(View v) {
        listener.onAction(bookingId);
    }

    private void onBackClicked(View v) {
        listener.onAction(bookingId);
    }

    /**
     * Closes only the sheet passed in, never the shared bottomSheet.
     */
    private static void dismissSheet(BottomSheetDialog sheet, View v) {
        sheet.dismiss();
    }

    private void showTermsSheet(LayoutInflater inflater, View v) {
        // A new sheet is built on every tap, separate from the shared bottomSheet. It closes by
        // its dismiss button, back press or outside touch.
        BottomSheetDialog sheet = new BottomSheetDialog(context, R.style.bottomSheetDialogStyle);

        View inflatedView = inflater.inflate(R.layout.booking_tnc_layout, null);

        TextView headerTxt = inflatedView.findViewById(R.id.tnc_header_view);
        // notes is non-null here, because the click handler is set only when notes has items.
        headerTxt.setText(notes.header);
        RecyclerView notesList = inflatedView.findViewById(R.id.tnc_items_list_view);
        notesList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        OutstationNotesAdapter notesAdapter = new OutstationNotesAdapter(notes.items);
        notesList.setAdapter(notesAdapter);

        inflatedView.findViewById(R.id.dismiss_btn).setOnClickListener(view -> OutstationRideSheet.dismissSheet(sheet, view));
        sheet.setContentView(inflatedView);
        sheet.setCancelable(true);
        sheet.setCanceledOnTouchOutside(true);
        sheet.show();
    }


    private void onCabCategoryClicked(View v) {
        LocationData locationData = preBookingData.dropLocation;
        // A missing drop location or category info falls back to an empty string for the sheet's
        // subtext or title.
        String subText = locationData != null ? locationData.getDisplayAddress() : "";
        showCategoryFare(preBookingData.merchandisingData, preBookingData.cabImageUrl, ObjectsUtils.isNonNull(preBookingData.categoryInfo) ? preBookingData.categoryInfo.categoryName : "", subText);
    }


    private void bindOutstationDetails(LayoutInflater inflater) {
        TextView pickupPlaceTxt = rootView.findViewById(R.id.pickup_place_tv);
        TextView dropPlaceTxt = rootView.findViewById(R.id.drop_place_tv);
        TextView vehicleTypeTxt = rootView.findViewById(R.id.vehicle_type_tv);
        TextView vehicleTypeExample = rootView.findViewById(R.id.vehicle_example_tv);
        TextView termsHeader = rootView.findViewById(R.id.terms_tv);
        RelativeLayout termsHolder = rootView.findViewById(R.id.terms_holder);
        LinearLayout mLayoutHolder = rootView.findViewById(R.id.fare_info_holder);
        AppCompatImageView cabImageView = rootView.findViewById(R.id.cab_image_view);
        timeHeaderText = rootView.findViewById(R.id.time_header_tv);

        timeHeaderText.setText(preBookingData.timeHeader);

        // The shared sheet is created here, so later info taps have a dialog to fill.
        bottomSheet = new BottomSheetDialog(context, R.style.bottomSheetDialogStyle);
        rootView.findViewById(R.id.back_button).setOnClickListener(view -> OutstationRideSheet.this.onBackClicked(view));

        // Terms open only when notes were set before show() and hold at least one item.
        if (notes != null && ObjectsUtils.isNotEmptyList(notes.items)) {
            termsHolder.setOnClickListener(view -> OutstationRideSheet.this.showTermsSheet(inflater, view));
        }

        pickupPlaceTxt.setText(preBookingData.pickupLocation.getDisplayAddress());
        dropPlaceTxt.setText(preBookingData.dropLocation.getDisplayAddress());

        // Everything below needs the allocation model. When it is null, the layout keeps its
        // inflated texts and no fare rows are added.
        if (allocationModel != null) {
            headerText.setText(allocationModel.header);
            subHeaderText.setText(allocationModel.text);
            vehicleTypeTxt.setText(allocationModel.categoryName);

            // The category info icon and tap are enabled only when there is a category name and
            // merchandising data. The image then comes from categoryImageUrl through Glide, or
            // else from a local resource picked by category id, which is empty when category info
            // is missing.
            if (ObjectsUtils.isNotEmpty(allocationModel.categoryName) && ObjectsUtils.isNonNull(preBookingData.merchandisingData)) {
                SDKVersionUtils.setRelativeDrawables(vehicleTypeTxt, 0, 0, R.drawable.ic_info_white_circle_svg, 0);
                vehicleTypeTxt.setOnClickListener(view -> OutstationRideSheet.this.onCabCategoryClicked(view));
                if (ObjectsUtils.isNotEmpty(preBookingData.categoryImageUrl)) {
                    GlideHelper.withContext(cabImageView.getContext())
                            .load(preBookingData.categoryImageUrl)
                            .placeholder(R.drawable.drawable_mock_image)
                            .error(R.drawable.drawable_mock_image)
                            .into(cabImageView);
                } else {
                    String catId = ObjectsUtils.isNonNull(preBookingData.categoryInfo) ? preBookingData.categoryInfo.catId : "";
                    cabImageView.setImageDrawable(ContextCompat.getDrawable(cabImageView.getContext(), CabImageUtils.getCategoryResId(catId)));
                }
            } else {
                // Clears any drawable, so no info icon shows when the category cannot be
                // explained.
                SDKVersionUtils.setRelativeDrawables(vehicleTypeTxt, 0, 0, 0, 0);
            }
            vehicleTypeExample.setText(allocationModel.categorySubtext);
            termsHeader.setText(allocationModel.tncLabel);
            if (allocationModel.fareDetails != null) {
                // Example with three fare entries: index 0 gets checkPricing true and
                // needtoAddMargin true, index 1 gets false and true, and index 2 gets false and
                // false. So only the first row can show the pricing icon, and only the last sets
                // margin params.
                for (int i = 0; i < allocationModel.fareDetails.size(); i++) {
                    FareDetails details = allocationModel.fareDetails.get(i);
                    boolean isPriceView = i == 0;
                    boolean needtoAddMargin = i != allocationModel.fareDetails.size() - 1;

                    RelativeLayout itemContainer = createFareRow(details, needtoAddMargin, isPriceView);
                    mLayoutHolder.addView(itemContainer);
                }
            }
        }
    }

    /**
     * Fills the fare from PreBookingData and loads the driver image only when a URL is present. It
     * never creates the shared sheet and wires no info taps.
     */
    private void bindDefaultDetails() {
        driverImage = rootView.findViewById(R.id.image_view);
        fareText = rootView.findViewById(R.id.fare_tv);
        fareText.setText(preBookingData.fareValue);
        if (allocationModel != null) {
            headerText.setText(allocationModel.header);
            subHeaderText.setText(allocationModel.text);
            String driverImageUrl = allocationModel.getDefaultDriverImage;
            if (ObjectsUtils.isNotEmpty(driverImageUrl)) {
                GlideHelper.withContext(driverImage.getContext()).load(driverImageUrl).
                        placeholder(R.drawable.drawable_mock_image).error(R.drawable.drawable_mock_image).into(driverImage);
            }
        }
    }

    /**
     * A null view shows nothing. The view is first detached from any former parent, since Android
     * refuses to add a view that already has one. Both cancel flags take the negation of
     * isCancelable; every caller here passes false, so sheets close on back press and outside
     * touch. The dismiss listener is replaced on each call.
     */
    private void showSheet(View view, boolean isCancelable, DialogInterface.OnDismissListener listener) {
        if (view != null) {
            // Remove previous parent (if exists)
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            bottomSheet.setOnDismissListener(listener);
            bottomSheet.setContentView(view);
            bottomSheet.setCanceledOnTouchOutside(!isCancelable);
            bottomSheet.setCancelable(!isCancelable);
            bottomSheet.show();
        }
    }

    /**
     * Runs only with an allocation model. The analytics event fires only when the breakup view
     * exists, just before the sheet is shown, and the breakup's close callback dismisses the
     * shared sheet.
     */
    private void showPaymentBreakup(Pricing priceInfoObject) {
        if (allocationModel != null) {
            PaymentBreakupView paymentBreakupView = new PaymentBreakupView(context, priceInfoObject, allocationModel.paymentBreakup,
                    () -> OutstationRideSheet.this.dismissBottomSheet());

            View view = paymentBreakupView.getView();

            if (view != null) {
                RideScreenAnalytics.trackFareEstimateInfoSheetOpened();
                showSheet(view, false, null);
                PaymentUtils.expandBottomSheet(view);
            }
        }
    }


    /**
     * merchandisingData is non-null here, because the category tap is wired only when it exists.
     * The reduced copy keeps subtext, cars and image URL and leaves the other slots null.
     */
    private void showCategoryFare(MerchandisingData merchandisingData, String cabImageUrl, String categoryName, String subtext) {
        RideScreenAnalytics.trackCategoryInfoSheetOpened("booking_confirmation_screen");
        MerchandisingData fareData = new MerchandisingData(merchandisingData.getSubText(),
                merchandisingData.getCars(), null, merchandisingData.getImageUrl(),
                null, null);

        FareDetailsCard rateCardLayoutManager = new FareDetailsCard(context, null, null, this, categoryName, subtext, fareData, cabImageUrl, SectionType.NA, "outstation", false, null);
        // The card is inflated before its root view is read and placed in the shared sheet.
        rateCardLayoutManager.inflate3();
        View view = rateCardLayoutManager.getRootView();
        showSheet(view, false, null);
        PaymentUtils.expandBottomSheet(view);
    }


    @Override
    public void onRateCardBack() {
        // Invoked through the listener passed to FareDetailsCard in showCategoryFare; it closes
        // the shared sheet.
        dismissBottomSheet();
    }

    public View getRootView() {
        // Null until show() gets an inflater.
        return rootView;
    }


    public void show(boolean isOutstationLayout) {
        // If the system returns no inflater, nothing is built and rootView stays null.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflateLayout(inflater, isOutstationLayout);
        }
    }

    public void setNotes(OutstationPreBookingModel.Notes notes) {
        // Must be called before show() to take effect, because notes are read while binding.
        this.notes = notes;
    }
}
