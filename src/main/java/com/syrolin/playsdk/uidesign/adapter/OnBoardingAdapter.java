/*
 * Builds one pager page per onboarding screen. The screen's type is looked up as an
 * OnBoardCardItem, which gives the page's layout. Wi-Fi pages get header, network name, password
 * and bottom text, and every other page gets header and description. Pages are plain views that
 * are added to the container when made and removed when destroyed, and each view serves as its own
 * key object.
 */
package com.syrolin.playsdk.uidesign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.syrolin.playsdk.IdRes;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.models.OnBoardCardItem;
import com.syrolin.playsdk.models.Screens;

import java.util.ArrayList;
import java.util.List;

/**
 * The onboarding pages: each screen the server sends is shown in the layout of its type (welcome,
 * entertainment or Wi-Fi) with its texts.
 */
public class OnBoardingAdapter extends PagerAdapter {

    private final Context context;
    private final List<Screens> screens;

    @SuppressWarnings("unchecked")
    public OnBoardingAdapter(Context context, ArrayList screens) {
        this.context = context;
        // The raw list is cast without checks, so its elements are taken to be Screens; a null
        // list gives a pager with no pages.
        this.screens = screens == null ? new ArrayList<Screens>() : (List<Screens>) screens;
    }

    @Override
    public int getCount() {
        return screens.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so the page and its key are the same
        // object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Screens screen = screens.get(position);
        // A null type is replaced by an empty string before the lookup, so getCardItem never
        // receives null.
        OnBoardCardItem item = OnBoardCardItem.getCardItem(screen.getType() == null ? "" : screen.getType());
        View page = LayoutInflater.from(context).inflate(item.getLayoutResId(), container, false);
        if (item == OnBoardCardItem.WIFI) {
            setText(page, IdRes.wifi_header, screen.getHeader());
            setText(page, IdRes.wifi_name, screen.getWifiName());
            String password = PlaySdk.getInstance().getWifiPassword();
            // The password stored in the SDK wins when it is set and non-empty; otherwise the
            // screen's own password is shown.
            setText(page, IdRes.wifi_pass, password == null || password.isEmpty() ? screen.getWifiPassword() : password);
            setText(page, IdRes.bottom_text, screen.getBottomText());
        } else {
            setText(page, IdRes.onboard_header, screen.getHeader());
            setText(page, IdRes.onboard_description, screen.getDescription());
        }
        container.addView(page);
        return page;
    }

    /**
     * Missing views and null texts are skipped, so a layout without a field, or a screen without a
     * text, keeps the layout's own text.
     */
    private static void setText(View page, int id, String text) {
        TextView view = page.findViewById(id);
        if (view != null && text != null) {
            view.setText(text);
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
