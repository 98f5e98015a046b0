/*
 * A horizontal RecyclerView adapter that shows one card per ImageDetails entry, with its icon
 * loaded through GlideHelper and its text label, then adds one trailing "know more" card when the
 * CtaDetails has a non-empty URL. getItemCount reserves that extra slot, getItemViewType marks it
 * as type 1, onCreateViewHolder inflates the matching layout at a width sized for about 3.5 cards
 * per screen, and onBindViewHolder sends each position to bindFeature or bindKnowMore. Tapping the
 * know-more image records an analytics event and then opens the CTA URL in OlaWebViewActivity for
 * a result.
 */
package com.lorvinor.customer.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.ui.OlaWebViewActivity;

import java.util.List;

import yoda.rearch.core.rideservice.trackride.branding.BrandingAnalyticsHelper;
import yoda.rearch.models.track.CtaDetails;
import yoda.rearch.models.track.ImageDetails;
import yoda.utils.ObjectsUtils;

public class FeatureCardAdapter extends RecyclerView.Adapter {
    /**
     * May be null; the count and view-type methods then treat it as empty, so the know-more card,
     * if present, sits at position 0.
     */
    private final List<ImageDetails> items;
    private final Activity activity;
    private final DataManager dataManager;
    private final CtaDetails cta;

    /**
     * Passed unchanged to the know-more click analytics event.
     */
    private String source="";

    public FeatureCardAdapter(Activity activity, List<ImageDetails> items, CtaDetails cta,String source) {
        this.activity = activity;
        this.items = items;
        this.cta = cta;
        this.dataManager = DataManager.getInstance(activity);
        this.source = source;
    }

    static class FeatureViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;

        public FeatureViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.feature_image);
            name = (TextView) itemView.findViewById(R.id.feature_name);
        }
    }

    static class KnowMoreViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView text;

        public KnowMoreViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.know_more_text);
            image = (ImageView) itemView.findViewById(R.id.know_more_image);
        }
    }

    private void bindFeature(FeatureViewHolder holder, int position) {
        GlideHelper.withContext(holder.image.getContext())
                .load(items.get(position).getImageIcon())
                .placeholder(2131232820)
                .error(2131232820)
                .into(holder.image);

        holder.name.setText(items.get(position).getImage_Text());
    }

    /**
     * The position is not used because only one know-more card exists and its text and URL come
     * from cta.
     */
    private void bindKnowMore(KnowMoreViewHolder holder, int position) {
        holder.text.setText(cta.getText());
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Booking and ride are read from DataManager at click time, not at bind time, so
                // the event reflects whatever ride is current when the user taps.
                BrandingAnalyticsHelper.Companion.trackKnowMoreCtaClicked(dataManager.getCurrentBooking().getBookingId(),
                        source,
                        String.valueOf(dataManager.getCurrentRide()
                                .getUserLocation().getLatitude()), String.valueOf(dataManager.getCurrentRide()
                                .getUserLocation().getLongitude()), cta.getUrl());

                // Opened for a result with request code 10003, so the calling activity gets the
                // outcome back under that code in onActivityResult.
                new OlaWebViewActivity.Builder()
                        .setActivity(activity)
                        .setStartForResult(true)
                        .setUrl(cta.getUrl())
                        .setStopShowFailureView(true)
                        .setShowToolbar(false)
                        .setRequestCode(10003)
                        .start();
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = items != null ? items.size() : 0;
        // With 4 items and a CTA with a URL the count is 5, and position 4 is the know-more card;
        // with no CTA, or an empty URL, the count is 4.
        return cta != null && !ObjectsUtils.isEmpty(cta.getUrl()) ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is returned for the position one past the last item, and getItemCount only
        // exposes that position when the CTA card is counted, so otherwise every reachable
        // position is type 0.
        return position == (items != null ? items.size() : 0) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                // These casts are valid because onCreateViewHolder builds the holder class that
                // matches the same view-type value.
                bindFeature((FeatureViewHolder) holder, position);
                break;
            case 1:
                bindKnowMore((KnowMoreViewHolder) holder, position);
                break;
            default:
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Screen width minus the margin is divided by 3.5 so that three cards and part of a fourth
        // show; for example, with a width of 1080 px and a margin of 48 px, the width is (1080 −
        // 48) / 3.5 ≈ 294.9, which is truncated to 294.
        int itemWidth = (int) ((getScreenWidth(activity) - (int) activity.getResources().getDimension(R.dimen.dk_margin_16)) / 3.5);
        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_know_more, parent, false);
                itemView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new KnowMoreViewHolder(itemView);
            default:
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_feature, parent, false);
                // Keeps the larger of the computed width and the inflated view's current width; a
                // view that has not been laid out yet reports 0, so in that case the computed
                // width is used.
                itemWidth = itemWidth > itemView.getWidth() ? itemWidth : itemView.getWidth();
                itemView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FeatureViewHolder(itemView);
        }

    }

    public int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
