/*
 * Shows banner tiles as swipeable pages, with each page inflated from a card layout and filled
 * from one tile's colour, image, header, message and terms text. Each page is tagged with its tile
 * and position so that the single shared click listener can read them back when the page is
 * tapped. A click first runs the optional external listener and then logs analytics. When the tile
 * has both an action and an action type, the click also passes them on to Utils.n0; otherwise it
 * logs a failure event instead.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.OMBannerTile;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter to show banners in a view pager
 */

public class BannerPagerAdapter extends PagerAdapter {

    // List of tiles to display
    private List<OMBannerTile> tiles;
    // Layout inflater to created banners
    private LayoutInflater inflater;
    // Optional external clickListener for the banners
    private View.OnClickListener externalClickListener;

    /**
     * Creates an instance of this class
     * @param ctx The activity in which the adapter will be used
     * @param source The analytics source reported with banner clicks
     * @param tiles The tiles to display
     * @param listener An external click listening for the banners (optional)
     */
    public BannerPagerAdapter(Activity ctx, String source,
            List<OMBannerTile> tiles, View.OnClickListener listener) throws IllegalArgumentException {
        this.tiles = tiles;
        this.source = source;
        inflater = LayoutInflater.from(ctx);
        externalClickListener = listener;
    }

    @Override
    public float getPageWidth(int position) {
        // With two or more tiles each page takes 80% of the pager width, so the next banner peeks
        // in from the side; for example three tiles give 0.8f. A null list or a single tile fills
        // the full width.
        if (tiles != null && tiles.size() > 1) {
            return 0.8f;
        }
        return 1.0f;
    }

    @Override
    public int getCount() {
        // A null tile list is treated as empty, so the pager shows no pages rather than throwing.
        return tiles != null ? tiles.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The view returned from instantiateItem is itself the page key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The layout root is cast to CardView below, so this layout must keep a CardView at its
        // root.
        View v = inflater.inflate(R.layout.icom_om_credits_carouse_item, null);

        Context ctx = inflater.getContext();
        OMBannerTile tile = getTile(position);
        if (tile != null) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // cardColor must be a valid colour string.
            if (!TextUtils.isEmpty(tile.cardColor)) {
                ((CardView) v).setCardBackgroundColor(Color.parseColor(tile.cardColor));
            }
            ImageView imageView = (ImageView) v.findViewById(R.id.iom_carousel_image);
            // The URL joins the tile's image URL, the value of Utils.T for this context, and
            // "index.png" with File.separator, which is "/" on Android; for example an imageUrl of
            // "base" gives "base/<value>/index.png".
            String url = tile.imageUrl + File.separator + Utils.T(ctx) + File.separator + "index.png";
            Glide.with(ctx)
                    .load(url)
                    .apply(RequestOptions.placeholderOf(android.R.color.transparent))
                    .into(imageView);

            TextView headerView = (TextView) v.findViewById(R.id.iom_tv_carousal_item_title);
            headerView.setText(tile.header);
            TextView messageView = (TextView) v.findViewById(R.id.iom_tv_carousal_item_message);
            messageView.setText(tile.message);
            TextView tncView = (TextView) v.findViewById(R.id.iom_tv_carousal_item_terms);
            tncView.setText(tile.tncText);

            // Both tags are read back by itemClickListener; the tile goes in the default tag and
            // the position goes under a separate key.
            v.setTag(tile);
            v.setTag(R.id.iom_view_tag_carousal, position);
            v.setOnClickListener(itemClickListener);
        }
        // The view is added to the container even when the position has no tile, so the pager
        // still gets a page for every counted position.
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (container != null) {
            container.removeView((View) object);
        }
    }

    public OMBannerTile getTile(int pos) {
        // Returns null for negative or out-of-range positions and for a null list, so callers need
        // not check bounds first.
        return pos >= 0 && tiles != null && pos < tiles.size() ? tiles.get(pos) : null;
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            OMBannerTile t = (OMBannerTile) v.getTag();
            Integer position = (Integer) v.getTag(R.id.iom_view_tag_carousal);
            // First execute external clickListener, if any
            if (externalClickListener != null) {
                externalClickListener.onClick(v);
            }

            OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
            // A missing tile, or an empty action or action type, means there is nowhere to go, so
            // only a failure event is tagged.
            if (t == null || TextUtils.isEmpty(t.action) || TextUtils.isEmpty(t.actionType)) {
                Map<String, String> fail = new HashMap<>();
                String url = "null";
                fail.put("Banner url", url);
                sessionInfo.tagEvent("Banner open fail", fail);
            } else {
                Map<String, String> banner = new HashMap<>();
                banner.put("Banner name", t.bannerName);
                banner.put("Source", source);
                // The position comes from the view tag, so String.valueOf gives "null" if the tag
                // was never set.
                banner.put("Banner position", String.valueOf(position));
                sessionInfo.tagEvent("Banner click", banner);
                sessionInfo.tagFirebaseEvent("platform_combineddashboard_offer_banner_clicked", Utils.p0(banner));
                Utils.n0(inflater.getContext(), null, null, t.actionType, t.action, t.attr, -1);
            }
        }
    };

    /**
     * Final, so it must be assigned in the constructor; it is reported as the "Source" value of
     * every banner click event.
     */
    private final String source;
}
