/*
 * Wraps one inflated pickup-point row. The constructor looks up the radio button, the texts, the
 * icons and the secondary container once, and bind() fills them from a UiModel. The title is
 * written onto the radio button itself. The subtitle and the address each hide together with their
 * icon when their text is null or empty.
 */
package daltetia.zone;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

public class ZoneItem {
    private RadioButton radioButton;
    private AppCompatTextView primaryText;
    private LinearLayout secondaryContainer;
    private AppCompatTextView secondaryText;
    private AppCompatImageView iconView;
    private AppCompatImageView primaryIcon;
    private AppCompatImageView secondaryIcon;
    private Context context;


    public static int getLayoutResId() {
        return LayoutIds.zoneItem;
    }

    public ZoneItem(@NonNull View v) {
        radioButton = v.findViewById(ViewIds.zoneRadioButton);
        primaryText = v.findViewById(ViewIds.zonePrimaryText);
        // The primary icon and the item icon are the same view
        primaryIcon = v.findViewById(ViewIds.zonePrimaryIcon);
        iconView = v.findViewById(ViewIds.zonePrimaryIcon);
        secondaryText = v.findViewById(ViewIds.zoneSecondaryText);
        secondaryIcon = v.findViewById(ViewIds.zoneSecondaryIcon);
        secondaryContainer = v.findViewById(ViewIds.zoneSecondaryContainer);
        context = v.getContext();
    }

    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }

    public void setPrimaryText(String text) {
        // View.GONE is used rather than INVISIBLE, so a hidden line takes no space. A null text
        // and an empty text are treated the same.
        int visibility = ((null != text) && (false == text.isEmpty())) ? View.VISIBLE : View.GONE;

        primaryIcon.setVisibility(visibility);
        primaryText.setVisibility(visibility);
        primaryText.setText(text);
    }

    public void setSecondaryText(String text) {
        int visibility = ((null != text) && (false == text.isEmpty())) ? View.VISIBLE : View.GONE;

        // The container is hidden along with its children, so the whole address block collapses.
        secondaryContainer.setVisibility(visibility);
        secondaryIcon.setVisibility(visibility);
        secondaryText.setVisibility(visibility);
        secondaryText.setText(text);
    }

    /**
     * iconView is the same view as primaryIcon, so this sets the image next to the subtitle, and
     * setPrimaryText controls whether that image is visible.
     */
    public void setIconResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setTitle(String title) {
        radioButton.setText(title);
    }

    /**
     * Every field is written on each bind, including empty ones, so a reused row never keeps
     * values from its previous item.
     */
    public void bind(UiModel model) {
        setTitle(model.title);
        setPrimaryText(model.subtitle);
        setSecondaryText(model.address);

        // An id of 0 clears the current image, so a recycled row does not keep the icon it showed
        // before.
        if (model.iconResId != 0) {
            setIconResource(model.iconResId);
        } else {
            iconView.setImageDrawable(null);
        }
    }

    /**
     * Plain values for one row. An iconResId of 0 means no icon.
     */
    public static class UiModel {
        public int iconResId;
        public String title;
        public String subtitle;
        public String address;
    }
}
