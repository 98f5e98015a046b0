/*
 * Builds a detached fare summary view from a pricing object. It inflates the summary layout and
 * fills the headline fare text, sub text and amount. It then appends one section per breakup group
 * to the details container. Each section is a vertical RecyclerView backed by
 * OutstationBreakupAdapter, has one spoken description covering all its rows, and shows a
 * separator except on the last group. With large text on, the headline and amount grow, and
 * supplied payment rows are stacked under the last section. All work happens in the constructor,
 * so getView can be called at once and the caller attaches the returned view.
 */
package yoda.rearch.category.outstation.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import daltetia.utils.AccessibilityKt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.rearch.models.allocation.FareDetails;
import yoda.rearch.models.pricing.BreakUpItem;
import yoda.rearch.models.pricing.CategoryFare;
import yoda.rearch.models.pricing.FareBreakUp;
import yoda.rearch.models.pricing.ItemsItem;
import yoda.rearch.models.pricing.Pricing;
import yoda.utils.ObjectsUtils;

public class OutstationFareBreakupView {

    private AppCompatTextView fareDisplayTextView;
    private AppCompatTextView fareSubTextView;
    private AppCompatTextView fareAmountView;
    private LinearLayout detailsLayout;
    private RecyclerView breakupRecycler;
    private View rootView;
    private View accessibilityView;
    /**
     * Read by bindFare and addBreakupSections during construction; the two-argument constructor
     * leaves it false.
     */
    private boolean useLargeText = false;
    /**
     * Null when built with the two-argument constructor; addBreakupSections then never asks for
     * payment rows because its emptiness check fails.
     */
    private List<FareDetails> paymentItems;

    public OutstationFareBreakupView(Context context, Pricing pricing){
        initViews(context, pricing);
    }

    public OutstationFareBreakupView(Context context, Pricing pricing, List<FareDetails> paymentItems, boolean useLargeText){
        // Both fields are set before initViews because binding reads them straight away; swapping
        // the order would bind with the default values.
        this.useLargeText = useLargeText;
        this.paymentItems = paymentItems;
        initViews(context, pricing);
    }

    private void initViews(Context context, Pricing pricing){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root has no layout params until the caller adds it
        // to a container.
        rootView = inflater.inflate(R.layout.layout_outstation_breakup, null, false);
        fareSubTextView = rootView.findViewById(R.id.fare_sub_text);
        fareDisplayTextView = rootView.findViewById(R.id.fare_display_text);
        fareAmountView = rootView.findViewById(R.id.fare_amount);
        detailsLayout = rootView.findViewById(R.id.details_layout);

        bindFare(pricing.getFare());
        addBreakupSections(context, pricing.getFareBreakUp());
    }

    private void addFareBreakupSection(Context context, List<ItemsItem> items, boolean isLast, boolean showPayment){
        // A null or empty group adds nothing, not even a separator.
        if(!ObjectsUtils.isNotEmptyList(items)){
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View breakupView = inflater.inflate(R.layout.layout_outstation_fare_breakup, null, false);
        // The separator divides this group from the next one, so the final group hides it.
        breakupView.findViewById(R.id.seperator_view).setVisibility(isLast ? View.GONE : View.VISIBLE);
        // These fields are overwritten for every section and only refer to the section being built
        // within this call.
        accessibilityView = breakupView.findViewById(R.id.accessibility_view);
        breakupRecycler = breakupView.findViewById(R.id.fare_breakup_view);
        breakupRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        breakupRecycler.setAdapter(new OutstationBreakupAdapter(items));
        StringBuilder builder = new StringBuilder();
        // Builds one spoken sentence from every row; items (Base fare, 500) and (Tax, 25) end up
        // as "Fare breakup Base fare 500 Tax 25 ".
        for (ItemsItem item : items) {
            builder.append(item.getText() + " ");
            builder.append(item.getValue() + " ");
        }
        // Payment rows are requested only for the last section and only when paymentItems is
        // non-empty, so paymentItems is non-null here.
        if (showPayment) {
            LinearLayout layout = breakupView.findViewById(R.id.payment_breakup_layout);
            for (int i = 0; i < paymentItems.size(); i++) {
                layout.addView(createPaymentItemView(paymentItems.get(i), inflater));
            }
        }
        detailsLayout.addView(breakupView);
        accessibilityView.setContentDescription("Fare breakup " + builder);
    }

    private View createPaymentItemView(FareDetails details, LayoutInflater inflater){
        ConstraintLayout rootView = (ConstraintLayout) inflater.inflate(R.layout.layout_outstation_payment_fare_breakup, null, false);
        TextView displayText = rootView.findViewById(R.id.display_text);
        TextView displayValueText = rootView.findViewById(R.id.display_value);
        View paymentSepartorView = rootView.findViewById(R.id.payment_seperator);
        displayText.setText(details.getHeader());
        displayValueText.setText(details.getValue());
        // Only the exact, case-sensitive value H1 gets the medium style; any other or null font
        // type falls back to the regular muted style.
        if("H1".equals(details.getFontType())){
            displayText.setTextAppearance(displayText.getContext(), R.style.body_medium_14_black);
            displayValueText.setTextAppearance(displayText.getContext(), R.style.body_medium_14_black);
        }else{
            displayText.setTextAppearance(displayText.getContext(), R.style.body_regular_14_black_54);
            displayValueText.setTextAppearance(displayText.getContext(), R.style.body_regular_14_black_54);
        }

        // A non-empty separator always makes the divider visible; "line" paints a solid color and
        // "dotted" a dotted drawable, matched case-insensitively, while any other value keeps the
        // layout's own background.
        if(ObjectsUtils.isNotEmpty(details.getSeparator())){
            paymentSepartorView.setVisibility(View.VISIBLE);
            switch (details.getSeparator().toLowerCase()){
                case "line":
                    paymentSepartorView.setBackgroundColor(paymentSepartorView.getContext().getResources().getColor(R.color.ola_corp_list_divider));
                    break;
                case "dotted":
                    paymentSepartorView.setBackground(ContextCompat.getDrawable(paymentSepartorView.getContext(), R.drawable.bg_horizontal_dotted_line));
                    break;

            }
        }else{
            paymentSepartorView.setVisibility(View.GONE);
        }
        return rootView;
    }

    private void addBreakupSections(Context context, HashMap<String, FareBreakUp> fareBreakUps){
        if(!ObjectsUtils.isNotEmptyMap(fareBreakUps)){
            return;
        }

        // only the last entry of the map is used
        FareBreakUp fareBreakUp = null;
        // With a HashMap, the entry visited last follows its iteration order, not the order in
        // which entries were added.
        for (Map.Entry<String, FareBreakUp> item : fareBreakUps.entrySet()) {
            fareBreakUp = item.getValue();
        }

        if(!ObjectsUtils.isNonNull(fareBreakUp)){
            return;
        }

        List<BreakUpItem> breakUpItems = fareBreakUp.getBreakUp();
        if(!ObjectsUtils.isNotEmptyList(breakUpItems)){
            return;
        }

        // index starts at 1 so that comparing it with size marks the final group; with three
        // groups, only the third gets isLast true.
        int index = 1;
        for (BreakUpItem breakupItem: breakUpItems) {
            boolean isLast =index == breakUpItems.size();
            // This becomes the showPayment argument: it is true only for the last group, and only
            // with large text on and payment items present.
            boolean isLargeText = useLargeText && isLast && ObjectsUtils.isNotEmptyList(paymentItems);
            addFareBreakupSection(context, breakupItem.getItems(), isLast, isLargeText);
            index++;
        }
    }

    private void bindFare(HashMap<String, CategoryFare> fareHashMap){
        if(!ObjectsUtils.isNotEmptyMap(fareHashMap)){
            return;
        }

        // only the last entry of the map is used
        CategoryFare fare = null;
        for (Map.Entry<String, CategoryFare> item : fareHashMap.entrySet()) {
            fare = item.getValue();
        }

        if(!ObjectsUtils.isNonNull(fare)){
            return;
        }
        fareDisplayTextView.setText(fare.getFareText());
        AccessibilityKt.setAppCompatTextViewHeading(fareDisplayTextView);
        fareSubTextView.setText(fare.getFareSubText());
        fareAmountView.setText(fare.getValue());
        if(useLargeText) {
            // getDimension already returns pixels for the device density, so the size is set in
            // raw pixels to avoid scaling it twice; the sub text keeps its size.
            fareDisplayTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fareDisplayTextView.getContext().getResources().getDimension(R.dimen.dk_margin_24));
            fareAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fareAmountView.getContext().getResources().getDimension(R.dimen.dk_margin_24));
        }

    }

    /**
     * Returns the view built in the constructor; every call returns the same instance.
     */
    public View getView(){
        return rootView;
    }
}
