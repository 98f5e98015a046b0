/*
 * Row built entirely in code, holding a HopProgressBar on the left and a square icon on the right.
 * The row has a fixed height taken from a dimension resource, and the icon's side uses that same
 * value. Callers get the bar through getHopingProgressBar to set hops and progress. The icon is
 * set either from a bundled resource or from a URL that Glide loads, showing a placeholder while
 * it loads.
 */
package daltetia.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lorvinor.customer.daltetia.Dimens;
import com.lorvinor.customer.daltetia.DrawableRes;

public class HopingProgressView extends RelativeLayout {

    private HopProgressBar progressBar;
    private ImageView icon;

    /**
     * This is the only constructor, and it takes an AttributeSet, so the view is built from layout
     * XML; the children are created here rather than inflated.
     */
    public HopingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    private void setupViews() {
        final Resources resources = this.getResources();
        final int w = ViewGroup.LayoutParams.MATCH_PARENT;
        final int h = (int) resources.getDimension(Dimens.hop_progress_view_height);
        // Full width, with a height taken from hop_progress_view_height.
        this.setLayoutParams(new LayoutParams(w, h));
        this.setBackgroundColor(Color.TRANSPARENT);

        progressBar = new HopProgressBar(getContext());

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT
                , (int) resources.getDimension(Dimens.hop_progress_bar_height));

        // The right margin is sized by the bar-height dimension, not by the icon's size.
        int marginRight = (int) resources.getDimension(Dimens.hop_progress_bar_height);
        progressParams.setMargins(0, 0, marginRight, 0);
        // CENTER_IN_PARENT centres the bar vertically within the taller row.
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        progressBar.setLayoutParams(progressParams);
        this.addView(progressBar);


        icon = new ImageView(getContext());
        // The icon is a square whose side equals the row height, so it fills the row vertically.
        int size = (int) resources.getDimension(Dimens.hop_progress_view_height);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(size, size);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        icon.setLayoutParams(iconParams);
        this.addView(icon);
    }

    public HopProgressBar getHopingProgressBar() {
        return progressBar;
    }

    /**
     * Glide ties the request to this view's lifecycle. centerCrop fills the square icon, and
     * hop_progress_icon is shown until the image arrives.
     */
    public void setProgressIconRemote(String imageUrl) {
        Glide.with(this)
                .load(imageUrl)
                .centerCrop()
                .placeholder(DrawableRes.hop_progress_icon)
                .into(icon);
    }

    public void setProgressIconResource(int resource) {
        icon.setImageResource(resource);
    }
}
