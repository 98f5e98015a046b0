/*
 * Shows applied and related coupons in one RecyclerView. Position 0 holds a header (view type 1)
 * when applied coupons exist, or a no-coupons message (type 2) when none do. The applied coupons
 * follow it. If related coupons exist, a separator header (type 3) comes next, followed by the
 * related coupons. Every coupon row is type 4. Setting either list computes a DiffUtil diff from
 * the current fields to the new pair and dispatches it, so the row changes are animated. hasCoupon
 * lets the owning layout check whether a code is already listed.
 */
package yoda.rearch.category.core.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.communication_hub.Campaign;

import java.util.ArrayList;

import yoda.utils.ObjectsUtils;

class CouponListAdapter extends RecyclerView.Adapter<yoda.rearch.category.core.coupons.CampaignViewHolder> {
    private final Fragment fragment;
    private final yoda.rearch.category.core.coupons.CouponItemViewHolder.CouponItemListener couponListener;
    private final String categoryName;
    private final String emptyStateLabel;
    private final String serviceTypeName;
    /**
     * Never null after a setter runs, because a null argument is replaced with an empty list.
     */
    private ArrayList<ParsedCampaign<Campaign>> appliedCoupons = new ArrayList<>();
    private ArrayList<ParsedCampaign<Campaign>> relatedCoupons = new ArrayList<>();

    private final String headerSubtitle;

    public CouponListAdapter(Fragment fragment, yoda.rearch.category.core.coupons.CouponItemViewHolder.CouponItemListener couponListener, String categoryName, String serviceTypeName, String emptyStateLabel, String headerSubtitle) {
        this.fragment = fragment;
        this.couponListener = couponListener;
        this.categoryName = categoryName;
        this.serviceTypeName = serviceTypeName;
        this.emptyStateLabel = emptyStateLabel;
        this.headerSubtitle = headerSubtitle;
    }

    /**
     * Uses the fields as the old lists and the arguments as the new ones. calculateDiff runs the
     * callback at once, so the diff must be computed before a setter replaces a field; otherwise
     * the new lists would be compared with themselves.
     */
    private DiffUtil.DiffResult createDiffCallback(final ArrayList<ParsedCampaign<Campaign>> applyCoupons, final ArrayList<ParsedCampaign<Campaign>> relatedCoupons) {
        return DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return CouponListAdapter.this.countCoupons(CouponListAdapter.this.appliedCoupons, CouponListAdapter.this.relatedCoupons);
            }

            @Override
            public int getNewListSize() {
                return CouponListAdapter.this.countCoupons(applyCoupons, relatedCoupons);
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                ParsedCampaign<Campaign> oldItem = CouponListAdapter.this.findCouponAt(oldItemPosition, CouponListAdapter.this.appliedCoupons, CouponListAdapter.this.relatedCoupons);
                ParsedCampaign<Campaign> newItem = CouponListAdapter.this.findCouponAt(newItemPosition, applyCoupons, relatedCoupons);
                // Row 0 is the same item only if it keeps its type. Other header positions map to
                // null, so two such rows count as the same item.
                if (oldItemPosition == 0 || newItemPosition == 0) {
                    return oldItemPosition == newItemPosition && ObjectsUtils.isNotEmptyList(CouponListAdapter.this.appliedCoupons) == ObjectsUtils.isNotEmptyList(applyCoupons);
                }
                return oldItem == null ? newItem == null : oldItem.equals(newItem);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Contents count as unchanged whenever the items match, so a matching item is
                // never reported as changed.
                return areItemsTheSame(oldItemPosition, newItemPosition);
            }
        });
    }

    private ParsedCampaign<Campaign> getCouponItem(int position) {
        // Only called for type 4 rows, so position is at least 1. With 2 applied and 3 related
        // coupons, positions 1 and 2 map to applied 0 and 1, and position 4 maps to related 4 - 2
        // - 2 = 0.
        if (position < appliedCoupons.size()+1) {
            return appliedCoupons.get(position - 1);
        }
        return relatedCoupons.get(position - 2 - getAppliedCount());
    }

    /**
     * Looks up the item at index in the given lists with bounds checks. Index 0, and any position
     * that falls outside both lists, returns null.
     */
    private ParsedCampaign<Campaign> findCouponAt(int index, ArrayList<ParsedCampaign<Campaign>> applyCoupons, ArrayList<ParsedCampaign<Campaign>> relatedCoupons) {
        if (index == 0) {
            return null;
        }
        if (ObjectsUtils.isNotEmptyList(applyCoupons) && index < applyCoupons.size() + 1) {
            return applyCoupons.get(index - 1);
        }
        if (ObjectsUtils.isNotEmptyList(relatedCoupons) && getRelatedIndex(index) >= 0 && getRelatedIndex(index) < relatedCoupons.size()) {
            return relatedCoupons.get(getRelatedIndex(index));
        }
        return null;
    }

    private int countCoupons(ArrayList<ParsedCampaign<Campaign>> applyCoupons, ArrayList<ParsedCampaign<Campaign>> relatedCoupons) {
        // Counts the rows: the applied items plus one for row 0, plus the related items and their
        // header when there are any. For 2 applied and 3 related coupons that is 2 + 1 + 3 + 1 =
        // 7, and with both lists empty it is 1, the no-coupons row.
        int count = (ObjectsUtils.isNotEmptyList(applyCoupons) ? applyCoupons.size() : 0) + 1;
        if (ObjectsUtils.isNotEmptyList(relatedCoupons)) {
            count += relatedCoupons.size() + 1;
        }
        return count;
    }

    public void setRelatedCoupons(ArrayList<ParsedCampaign<Campaign>> relatedCoupons) {
        DiffUtil.DiffResult diffUtil = createDiffCallback(appliedCoupons, relatedCoupons);
        if (relatedCoupons == null) {
            this.relatedCoupons = new ArrayList<>();
        } else {
            this.relatedCoupons = relatedCoupons;
        }
        // Dispatched after the field swap, so the adapter already reports the new counts when
        // RecyclerView applies the updates.
        diffUtil.dispatchUpdatesTo(this);
    }

    public void setAppliedCoupons(ArrayList<ParsedCampaign<Campaign>> appliedCoupons) {
        DiffUtil.DiffResult diffUtil = createDiffCallback(appliedCoupons, relatedCoupons);
        if (appliedCoupons == null) {
            this.appliedCoupons = new ArrayList<>();
        } else {
            this.appliedCoupons = appliedCoupons;
        }
        diffUtil.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        // Matches countCoupons on the current fields. Row 0 is always present, so the count is
        // never below 1.
        return getAppliedCount()+1+getRelatedCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the header when applied coupons exist and the no-coupons message otherwise.
        if (position == 0) {
            if(getAppliedCount() > 0) return 1;
            else return 2;
        }
        // The position just after the applied items is the related header. With no related coupons
        // this position lies past the end and is never requested.
        if (position == getAppliedCount() + 1) {
            return 3;
        }
        return 4;
    }

    private int getRelatedCount() {
        // Adds one row for the related header, or returns zero when there are no related coupons.
        return ObjectsUtils.isNotEmptyList(relatedCoupons) ? relatedCoupons.size() + 1 : 0;
    }

    private int getRelatedIndex(int position) {
        return position - 2 - getAppliedCount();
    }

    private int getAppliedCount() {
        return ObjectsUtils.isNotEmptyList(appliedCoupons) ? appliedCoupons.size() : 0;
    }


    private boolean containsCode(String code, ArrayList<ParsedCampaign<Campaign>> coupons) {
        for (ParsedCampaign<Campaign> coupon : coupons) {
            // Matching ignores case, and code itself must not be null. A coupon with a null code
            // never matches, since equalsIgnoreCase(null) is false.
            if (code.equalsIgnoreCase(coupon.getRuleCampaign().attributes.coupon.code)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasCoupon(String code) {
        // Both lists are searched, so a code listed only under related coupons also counts.
        return containsCode(code, appliedCoupons) || containsCode(code, relatedCoupons);
    }

    @Override
    public void onBindViewHolder(@NonNull yoda.rearch.category.core.coupons.CampaignViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1: {
                yoda.rearch.category.core.coupons.CouponHeaderViewHolder headerViewHolder = (yoda.rearch.category.core.coupons.CouponHeaderViewHolder) holder;
                // The row 0 header puts emptyStateLabel into the related header string and shows
                // headerSubtitle as its second text.
                headerViewHolder.bindHeader(fragment.getString(R.string.related_coupon_header, emptyStateLabel), headerSubtitle);
                break;
            }
            case 2: {
                NoCouponsViewHolder noCouponsViewHolder = (NoCouponsViewHolder) holder;
                noCouponsViewHolder.bindMessage(fragment.getString(R.string.no_coupons_available_for, emptyStateLabel));
                break;
            }
            case 3: {
                yoda.rearch.category.core.coupons.CouponHeaderViewHolder headerViewHolder = (yoda.rearch.category.core.coupons.CouponHeaderViewHolder) holder;
                // The separator header uses the same string filled with the "other" text, and has
                // no subtitle.
                headerViewHolder.bindHeader(fragment.getString(R.string.related_coupon_header, fragment.getString(R.string.other)), null);
                break;
            }
            case 4: {
                yoda.rearch.category.core.coupons.CampaignViewHolder couponItemViewHolder = (yoda.rearch.category.core.coupons.CampaignViewHolder) holder;
                ParsedCampaign<Campaign> coupon = getCouponItem(position);
                couponItemViewHolder.setCampaign(coupon);
                break;
            }
        }
    }

    @NonNull
    @Override
    public yoda.rearch.category.core.coupons.CampaignViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1 to 3 get their own layouts. Type 4, and any other value, falls through to a
        // coupon item row wired to the click listener.
        switch (viewType) {
            case 1:
                return new yoda.rearch.category.core.coupons.CouponHeaderViewHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.layout_apply_coupon_header_view, parent, false));
            case 2:
                return new NoCouponsViewHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.no_coupon_layout, parent, false));
            case 3:
                return new yoda.rearch.category.core.coupons.CouponHeaderViewHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.layout_apply_coupon_header_with_separator_view, parent, false));
        }
        return new yoda.rearch.category.core.coupons.CouponItemViewHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.coupon_layout, parent, false), couponListener, categoryName);
    }

    /**
     * Holds the single text view that shows the no-coupons message.
     */
    private static class NoCouponsViewHolder extends yoda.rearch.category.core.coupons.CampaignViewHolder {
        private final TextView messageText;

        public NoCouponsViewHolder(View view) {
            super(view);
            messageText = view.findViewById(com.razorpay.R.id.text);
        }

        void bindMessage(String message) {
            messageText.setText(message);
        }
    }
}
