/*
 * Inflates a standalone upsell banner and fills it from a CategoryInfo.UpsellInfo: text, an
 * optional remote icon, text colour, background tint and an accent icon. All the work happens in
 * the constructor, and callers take rootView and add it to their own layout. A null info leaves
 * the inflated layout with its defaults.
 */
package daltetia.upsell;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.lorvinor.customer.daltetia.ColorRes;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.model.CategoryInfo;

public class UpsellView {
    protected final Resources resources;
    protected final Context context;
    public View rootView;
    protected TextView titleView;
    protected AppCompatImageView iconView;
    protected AppCompatImageView accentIcon;

    public UpsellView(CategoryInfo.UpsellInfo upsellInfo, Context context) {
        this.context = context;
        this.resources = context.getResources();
        initViews(upsellInfo);
    }

    private void initViews(CategoryInfo.UpsellInfo upsellInfo) {
        // A null parent means the view is not attached here; the caller must add rootView to a
        // container.
        rootView = LayoutInflater.from(context).inflate(LayoutIds.upsellView, null);
        titleView = rootView.findViewById(ViewIds.upsellText);
        iconView = rootView.findViewById(ViewIds.upsellIcon);
        accentIcon = rootView.findViewById(ViewIds.upsellAccent);

        bindInfo(upsellInfo);
    }

    private void bindInfo(CategoryInfo.UpsellInfo info) {
        if (info != null) {
            titleView.setText(info.upsellText);

            if (info.upsellImageUrl != null) {
                Glide.with(context)
                        .load(info.upsellImageUrl)
                        .into(iconView);
            }
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // textColor and bgColor must be colour strings such as "#FF0000".
            if (info.textColor != null && info.textColor.length() > 0)
                titleView.setTextColor(Color.parseColor(info.textColor));

            // explicit background colour wins over the type based defaults
            if ((info.bgColor != null && info.bgColor.length() > 0)){
                ViewCompat.setBackgroundTintList(rootView,
                        ColorStateList.valueOf(Color.parseColor(info.bgColor)));
            }
            else if (info.upsellType != null && info.upsellType.contains("insurance")){
                // upsellType uses a substring match here, so "car_insurance" qualifies, while the
                // etaChallenge branch below needs an exact match; both fall back to the same
                // upsellBackground colour.
                ViewCompat.setBackgroundTintList(rootView,
                        ColorStateList.valueOf(context.getResources().getColor(ColorRes.upsellBackground)));
            }
            else if(info.upsellType!=null && info.upsellType.contentEquals("etaChallenge")){
                ViewCompat.setBackgroundTintList(rootView,
                        ColorStateList.valueOf(context.getResources().getColor(ColorRes.upsellBackground)));
            }

            // etaChallenge upsells hide the accent icon; every other type, including a null type,
            // shows it tinted with upsellAccentTint.
            if(info.upsellType!=null && info.upsellType.contentEquals("etaChallenge")){
                accentIcon.setVisibility(View.GONE);
            }else {
                accentIcon.setVisibility(View.VISIBLE);
                ViewCompat.setBackgroundTintList(accentIcon,
                        ColorStateList.valueOf(resources.getColor(ColorRes.upsellAccentTint)));
            }

        }
    }
}
