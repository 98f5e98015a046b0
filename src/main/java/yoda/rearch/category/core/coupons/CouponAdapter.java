/*
 * RecyclerView adapter that shows three campaign lists as one flat sequence. Primary items come
 * first and secondary items follow them. Tertiary items appear only when both of the other lists
 * are null or empty. setItems replaces all three lists and redraws everything. Every row is
 * created as a CouponItemViewHolder and gets its campaign from onBindViewHolder, which uses the
 * same ordering as getItemCount.
 */
package yoda.rearch.category.core.coupons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.communication_hub.Campaign;

import java.util.ArrayList;
import java.util.Objects;

import yoda.utils.ObjectsUtils;

public class CouponAdapter extends RecyclerView.Adapter<CampaignViewHolder> {

    private final Context context;

    /**
     * Passed to every item holder created in onCreateViewHolder.
     */
    private CouponItemViewHolder.CouponItemListener listener;

    /**
     * Fixed at construction; each new item holder receives this value as its starting applied
     * code.
     */
    private String appliedCouponCode;

    /**
     * Any of these may be null; every reader checks for null or emptiness before indexing.
     */
    private ArrayList<ParsedCampaign<Campaign>> primaryCampaigns, secondaryCampaigns, tertiaryCampaigns;

    public CouponAdapter(Context context, CouponItemViewHolder.CouponItemListener listener, String appliedCouponCode) {
        this.context = context;
        this.listener = listener;
        this.appliedCouponCode = appliedCouponCode;
    }

    /** The three campaign lists (coupons, offers, other offers); any of them may be null until loaded. */
    public void setItems(ArrayList<ParsedCampaign<Campaign>> primary, ArrayList<ParsedCampaign<Campaign>> secondary,
                         ArrayList<ParsedCampaign<Campaign>> tertiary) {
        this.primaryCampaigns = primary;
        this.secondaryCampaigns = secondary;
        this.tertiaryCampaigns = tertiary;
        // A full refresh is used because any of the three lists may have changed in size or
        // content.
        notifyDataSetChanged();
    }

    public ArrayList<ParsedCampaign<Campaign>> getCoupons() {
        return primaryCampaigns;
    }

    public ArrayList<ParsedCampaign<Campaign>> getOffers() {
        return secondaryCampaigns;
    }

    public ArrayList<ParsedCampaign<Campaign>> getOtherOffers() {
        return tertiaryCampaigns;
    }

    /** The other offers are listed only while there are neither coupons nor offers. */
    public boolean shouldShowRelatedOffers() {
        // Matches the condition getItemCount and onBindViewHolder use to decide whether tertiary
        // items are counted and bound.
        return !ObjectsUtils.isNotEmptyList(primaryCampaigns) && !ObjectsUtils.isNotEmptyList(secondaryCampaigns);
    }

    @Override
    public int getItemCount() {
        // Example: 2 primary and 3 secondary give 5, and tertiary is ignored; 0 primary, 0
        // secondary and 4 tertiary give 4.
        int count = 0;

        if (Objects.nonNull(primaryCampaigns) && ObjectsUtils.isNotEmptyList(primaryCampaigns))
            count += primaryCampaigns.size();

        if (Objects.nonNull(secondaryCampaigns) && ObjectsUtils.isNotEmptyList(secondaryCampaigns))
            count += secondaryCampaigns.size();

        if (!ObjectsUtils.isNotEmptyList(primaryCampaigns) && !ObjectsUtils.isNotEmptyList(secondaryCampaigns)) {
            if (Objects.nonNull(tertiaryCampaigns) && ObjectsUtils.isNotEmptyList(tertiaryCampaigns))
                count += tertiaryCampaigns.size();
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports -1, so onCreateViewHolder always takes its default branch and
        // inflates the coupon item layout.
        return -1;

    }

    @Override
    public void onBindViewHolder(@NonNull CampaignViewHolder holder, int position) {
        // Positions are mapped in the same order getItemCount counts them; if no branch matches,
        // model stays null and the holder is left as it was.
        ParsedCampaign<Campaign> model = null;

        if (Objects.nonNull(primaryCampaigns) && ObjectsUtils.isNotEmptyList(primaryCampaigns) && position < primaryCampaigns.size()) {
            model = primaryCampaigns.get(position);
        } else if (!ObjectsUtils.isNotEmptyList(primaryCampaigns) && Objects.nonNull(secondaryCampaigns) &&
                ObjectsUtils.isNotEmptyList(secondaryCampaigns)) {
            model = secondaryCampaigns.get(position);
        } else if (Objects.nonNull(primaryCampaigns) && ObjectsUtils.isNotEmptyList(primaryCampaigns) && Objects.nonNull(secondaryCampaigns) &&
                ObjectsUtils.isNotEmptyList(secondaryCampaigns) && (position - primaryCampaigns.size()) >= 0 && (position - primaryCampaigns.size()) < secondaryCampaigns.size()) {
            model = secondaryCampaigns.get(position - primaryCampaigns.size());
        } else if (!ObjectsUtils.isNotEmptyList(primaryCampaigns) && !ObjectsUtils.isNotEmptyList(secondaryCampaigns) &&
                Objects.nonNull(tertiaryCampaigns) && ObjectsUtils.isNotEmptyList(tertiaryCampaigns) && position < tertiaryCampaigns.size()) {
            model = tertiaryCampaigns.get(position);
        }

        if (Objects.nonNull(model)) {
            holder.setCampaign(model);
        }
    }

    @NonNull
    @Override
    public CampaignViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        CampaignViewHolder holder;

        // Types 3, 4 and 5 inflate header layouts, and any other value gets a coupon item row.
        switch (viewType) {
            case 3: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_apply_coupon_header_view, parent, false);
                holder = new CouponHeaderViewHolder(view);
                break;
            }
            case 4: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_apply_coupon_header_view, parent, false);
                holder = new RelatedCouponsHeaderHolder(view);
                break;
            }
            case 5: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_appy_coupon_others_only, parent, false);
                holder = new CouponsHeaderHolder(view);
                break;
            }
            default: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_fragment_apply_coupon_item, parent, false);
                // Each item holder starts with the adapter's applied code and its shared listener.
                holder = new CouponItemViewHolder(view, listener, appliedCouponCode);
            }
        }

        return holder;
    }
}
