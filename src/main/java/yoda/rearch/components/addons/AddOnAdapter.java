/*
 * Renders a list of AddOnModel items in two row layouts. Items whose type is "insurance" (any
 * case) get an insurance card, shown either as the opted strip or as the not-opted offer. All
 * other items get a generic row with an applied or unapplied state. Taps become
 * listener.onAddOnToggled calls or open a consent sheet for the package. Nothing here changes an
 * item's applied flag, so a row only changes state when the caller rebinds it with new data.
 */
package yoda.rearch.components.addons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.R;
import com.lorvinor.customer.insurance.utils.AddOnSelfServeHandler;

import java.util.List;

import yoda.rearch.models.outstation.booking.AddOnModel;
import yoda.utils.ObjectsUtils;

public class AddOnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<AddOnModel> addOns;
    /**
     * Passed unchanged to the consent sheet as its editable-consent setting.
     */
    private String source;
    private AddOnActionListener listener;


    public AddOnAdapter(Context context, List<AddOnModel> addOns, String source, AddOnActionListener listener) {
        this.context = context;
        this.addOns = addOns;
        this.source = source;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return addOns.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 means an insurance card and 2 means a generic row; onCreateViewHolder
        // inflates the generic layout for any type other than 1.
        if ("insurance".equalsIgnoreCase(addOns.get(position).type)) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AddOnModel addOn = addOns.get(position);

        // Null or invalid items hide the row so a reused holder shows no earlier add-on.
        if(!ObjectsUtils.isNotNull(addOn) || !addOn.isValid()) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        // Restores visibility because a recycled holder may have been hidden for an invalid item
        // earlier.
        holder.itemView.setVisibility(View.VISIBLE);

        switch (holder.getItemViewType()) {
            case 1:
                InsuranceViewHolder insuranceViewHolder = (InsuranceViewHolder) holder;

                // An applied insurance item shows only the opted card, and tapping it opens the
                // consent sheet instead of toggling.
                if(addOn.applied) {
                    insuranceViewHolder.optedCard.setVisibility(View.VISIBLE);
                    insuranceViewHolder.notOptedCard.setVisibility(View.GONE);

                    insuranceViewHolder.optedText.setText(addOn.text);

                    Glide.with(insuranceViewHolder.optedImage.getContext())
                            .load(addOn.imageUrl)
                            .apply(RequestOptions.placeholderOf(R.drawable.ic_insurance_place_holder_small))
                            .into(insuranceViewHolder.optedImage);

                    insuranceViewHolder.optedCard.setOnClickListener(view -> onOptedCardClicked(addOn, view));
                } else {
                    // send analytics for not opted
                    UpsellAnalytics.sendAddonCardShown(addOn.type, addOn.packageId, "booking_review_card");

                    // The card-shown event fires on every bind of a not-opted card, so scrolling
                    // the row off screen and back sends it again.
                    insuranceViewHolder.optedCard.setVisibility(View.GONE);
                    insuranceViewHolder.notOptedCard.setVisibility(View.VISIBLE);

                    insuranceViewHolder.notOptedText.setText(addOn.text);
                    insuranceViewHolder.notOptedSubtext.setText(addOn.subText);
                    insuranceViewHolder.notOptedCta.setText(addOn.acceptCta);

                    Glide.with(insuranceViewHolder.notOptedImage.getContext())
                            .load(addOn.imageUrl)
                            .apply(RequestOptions.placeholderOf(R.drawable.ic_insurance_place_holder_small))
                            .into(insuranceViewHolder.notOptedImage);

                    // Accepting only reports applied=true to the listener; the card stays
                    // not-opted until the caller binds new data.
                    insuranceViewHolder.notOptedCta.setOnClickListener(view -> onAcceptClicked(addOn, view));
                }
                break;

            case 2:
                AddOnViewHolder addOnViewHolder = (AddOnViewHolder) holder;

                // Sets which state view is visible and where the amount text goes before the rest
                // of the row is filled in.
                updateCardState(addOnViewHolder, addOn.applied, addOn.amount);

                addOnViewHolder.subTitle.setText(addOn.subText);
                addOnViewHolder.title.setText(addOn.text);
                // Only the row at the last adapter position drops its separator. Hidden invalid
                // rows still count, so with three items the separator is hidden at position 2 even
                // if that row is hidden.
                addOnViewHolder.separator.setVisibility(addOns.size() - 1 == position ? View.GONE : View.VISIBLE);

                // Generic rows also get a rounded-corner transform with a radius of 24 pixels on
                // top of the shared placeholder.
                Glide.with(addOnViewHolder.addOnImage.getContext())
                        .load(addOn.imageUrl)
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_insurance_place_holder_small))
                        .apply(new RequestOptions().transform(new RoundedCorners(24)))
                        .into(addOnViewHolder.addOnImage);

                // Click listeners are set again on every bind so each lambda captures the item now
                // shown in this recycled holder.
                addOnViewHolder.appliedView.setOnClickListener(view -> onUnselectClicked(addOn, view));
                addOnViewHolder.unappliedView.setOnClickListener(view -> onSelectClicked(addOn, view));
                addOnViewHolder.addOnLink.setOnClickListener(view -> onViewDetailsClicked(addOn, view));
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case 1:
                View insuranceView = inflater.inflate(R.layout.layout_insurance_item, viewGroup, false);

                viewHolder = new InsuranceViewHolder(insuranceView);
                // Stores the holder on its root view so code holding only the view can get its
                // holder back.
                insuranceView.setTag(viewHolder);
                break;

            default:
                View addOnView = inflater.inflate(R.layout.layout_add_ons_item, viewGroup, false);

                viewHolder = new AddOnViewHolder(addOnView);
                addOnView.setTag(viewHolder);
                break;
        }

        return viewHolder;
    }

    /**
     * When applied, the applied container shows and the amount goes into its amount text.
     * Otherwise the unapplied view itself shows the amount, e.g. isApplied=false with "49" leaves
     * the applied container gone and the unapplied view reading "49".
     */
    private void updateCardState(AddOnViewHolder holder, boolean isApplied, String addOnAmount) {
        holder.unappliedView.setVisibility(isApplied ? View.GONE : View.VISIBLE);
        holder.appliedView.setVisibility(isApplied ? View.VISIBLE : View.GONE);

        if (isApplied) {
            holder.amount.setText(addOnAmount);
        } else {
            holder.unappliedView.setText(addOnAmount);
        }
    }

    /**
     * Asks the listener to remove the package, passing applied=false along with the item's id and
     * type.
     */
    private void onUnselectClicked(AddOnModel addOn, View view) {
        listener.onAddOnToggled(addOn.packageId,addOn.type, false);
    }

    private void onSelectClicked(AddOnModel addOn, View view) {
        listener.onAddOnToggled(addOn.packageId, addOn.type, true);
    }

    /**
     * Opens the details sheet with the item's current applied flag, so the sheet starts in the
     * matching toggle state.
     */
    private void onViewDetailsClicked(AddOnModel addOn, View view) {
        openConsentSheet(addOn.packageId, addOn.applied);
    }

    /**
     * Logs the strip click before opening the same sheet as the details link.
     */
    private void onOptedCardClicked(AddOnModel addOn, View view) {
        UpsellAnalytics.sendOptedStripClicked(addOn.type, "booking_review_card");
        openConsentSheet(addOn.packageId, addOn.applied);
    }

    /**
     * Logs the card click, then asks the listener to apply the package.
     */
    private void onAcceptClicked(AddOnModel addOn, View view) {
        UpsellAnalytics.sendAddonCardClick(addOn.type, addOn.packageId, "booking_review_card");

        listener.onAddOnToggled(addOn.packageId, addOn.type, true);
    }

    /**
     * Opens nothing when packageId is null or empty. Because the id goes through Long.valueOf, a
     * non-numeric id such as "ab" throws NumberFormatException.
     */
    private void openConsentSheet(String packageId, boolean isApplied) {
        if (ObjectsUtils.isNotEmpty(packageId)) {
            AddOnSelfServeHandler.Builder builder = new AddOnSelfServeHandler.Builder()
                    .setContext(context)
                    .setPackageIdLong(Long.valueOf(packageId))
                    .setToggleState(String.valueOf(isApplied))
                    .setCarCategory(String.valueOf(true))
                    .setConsentStatus("consent_sheet")
                    .setShowEditableConsent(source)
                    .setUrl(AddOnSelfServeHandler.getInsuranceUrl())
                    .setTitle("Benefit Details");
            AddOnSelfServeHandler consentSheet = builder.build();
            consentSheet.open(116);
        }
    }

    /**
     * Views of the generic row, looked up once when the row is inflated.
     */
    public static class AddOnViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView addOnLink;
        public AppCompatImageView addOnImage;
        public AppCompatTextView title;
        public AppCompatTextView subTitle;
        public AppCompatTextView unappliedView;
        public LinearLayout appliedView;
        public AppCompatTextView amount;
        public View separator;

        public AddOnViewHolder(View v) {
            super(v);

            addOnImage = v.findViewById(R.id.add_on_image);
            title = v.findViewById(com.razorpay.R.id.title);
            subTitle = v.findViewById(R.id.sub_title);
            addOnLink = v.findViewById(R.id.add_on_link);
            unappliedView = v.findViewById(R.id.unapplied_state_view);
            appliedView = v.findViewById(R.id.applied_state_view);
            amount = v.findViewById(R.id.amount);
            separator = v.findViewById(R.id.seperator);
        }
    }

    /**
     * Views of both insurance cards, which live in one layout; onBindViewHolder shows only one of
     * them at a time.
     */
    public static class InsuranceViewHolder extends RecyclerView.ViewHolder {
        public View optedCard;
        public AppCompatImageView optedImage;
        public AppCompatTextView optedText;
        public AppCompatImageView optedLink;

        public View notOptedCard;
        public AppCompatTextView notOptedText;
        public AppCompatTextView notOptedSubtext;
        public AppCompatTextView notOptedCta;
        public AppCompatImageView notOptedImage;

        public InsuranceViewHolder(View v) {
            super(v);

            optedCard = v.findViewById(R.id.opted_card);
            // Children are found inside each card, so an id used in both cards resolves to the
            // copy in the card being searched.
            optedImage = optedCard.findViewById(R.id.opted_image);
            optedText = optedCard.findViewById(R.id.opted_text);
            optedLink = optedCard.findViewById(R.id.add_on_link);

            notOptedCard = v.findViewById(R.id.not_opted_card);
            notOptedText = notOptedCard.findViewById(R.id.not_opted_text);
            notOptedSubtext = notOptedCard.findViewById(R.id.not_opted_subtext);
            notOptedCta = notOptedCard.findViewById(R.id.not_opted_cta);
            notOptedImage = notOptedCard.findViewById(R.id.not_opted_image);
        }
    }
}
