/*
 * Shows a text popup just above an anchor view, holding at most one popup per helper. show builds
 * a TextView padded by the config margins, closes any earlier popup, then places the new one at
 * the anchor's screen position raised by its measured height. Tapping the text or outside closes
 * it and runs the caller's dismiss listener.
 */
package com.lorvinor.customer.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvinor.customer.model.TooltipConfig;

/**
 * Shows a tooltip: a popup with the config's text above its anchor view, kept inside the config's
 * extra margins (left, top, right, bottom). A tap anywhere outside closes it.
 */
public class TooltipHelper {

    private PopupWindow popupWindow;

    public void show(Context context, TooltipConfig config, PopupWindow.OnDismissListener dismissListener) {
        // A null context, config or anchor, or an anchor not yet attached to a window, makes show
        // do nothing, since showAtLocation needs a window token.
        if (context == null || config == null || config.anchorView == null || config.anchorView.getWindowToken() == null) {
            return;
        }
        TextView textView = new TextView(context);
        textView.setText(config.text);
        // The margins are used only when exactly four values are given; otherwise all padding is
        // zero.
        int[] margins = config.layoutExtraMargin != null && config.layoutExtraMargin.length == 4
                ? config.layoutExtraMargin : new int[]{0, 0, 0, 0};
        textView.setPadding(margins[0], margins[1], margins[2], margins[3]);
        // Closes the previous popup before the field is overwritten, so it is not left showing
        // without a reference.
        dismiss();
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(dismissListener);
        textView.setOnClickListener(v -> dismiss());
        int[] location = new int[2];
        config.anchorView.getLocationOnScreen(location);
        // Unspecified specs give the padded text's natural height; an anchor top at y=500 and
        // height 60 puts the popup at y=440.
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.showAtLocation(config.anchorView, Gravity.NO_GRAVITY, location[0],
                location[1] - textView.getMeasuredHeight());
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
