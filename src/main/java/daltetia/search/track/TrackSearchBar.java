/*
 * A compound view that shows a pickup line and, depending on the mode, a drop line beside it. The
 * layout is inflated into this view once in the constructor, and the child views are cached in
 * fields. Callers fill a UiModel and pass it to bind along with a BarMode. bind keeps the model so
 * getUiModelData can return it, then sets the texts, the text style, the drop icon, the drop click
 * target and the separators from it.
 */
package daltetia.search.track;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvinor.customer.daltetia.DesignStyles;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

/**
 * Customised view for rendering track search bars
 */
public class TrackSearchBar extends ConstraintLayout {
    //region ui
    private AppCompatTextView pickupText;
    private AppCompatTextView dropText;
    private AppCompatTextView dropIcon;
    private View dropArea;
    private View separatorView;
    private View dropSeparator;
    //endregion

    public enum BarMode {
        /**
         * Pickup hides the drop line; PickupAndDrop shows it and applies the drop Info.
         */
        Pickup, PickupAndDrop
    }

    /**
     * optional view model right now to maintain the config state
     */
    public static class UiModel {
        public Info pickup;
        public Info drop;

        public static class Info {
            public String text;
            public View.OnClickListener clickListener;
            public boolean highlighted;
        }
    }

    /**
     * The last model passed to bind; it is null until bind is first called.
     */
    private UiModel uiModel;

    public TrackSearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as the parent attaches the layout to this view and returns it, so
        // the lookups below search the inflated children.
        View rootView = View.inflate(context, LayoutIds.trackSearchBar, this);
        pickupText = rootView.findViewById(ViewIds.pickupText);
        dropText = rootView.findViewById(ViewIds.dropText);
        dropIcon = rootView.findViewById(ViewIds.dropIcon);
        dropArea = rootView.findViewById(ViewIds.dropArea);
        separatorView = rootView.findViewById(ViewIds.separator);
        dropSeparator = rootView.findViewById(ViewIds.dropSeparator);
    }

    /**
     * Returns the ui model data that can be used for reference
     */
    public UiModel getUiModelData() {
        return uiModel;
    }

    /**
     * public ui bind method
     */
    public void bind(@NonNull BarMode barMode, @NonNull UiModel model) {
        // Stored before the switch, so getUiModelData returns this model even when its pickup or
        // drop is null.
        this.uiModel = model;
        switch (barMode) {
            case Pickup:
                if (model.pickup != null)
                    pickupText.setText(model.pickup.text);
                dropText.setVisibility(View.GONE);
                // INVISIBLE keeps the main separator's space in the layout, while GONE removes the
                // drop separator; dropIcon and dropArea keep whatever an earlier bind set on them.
                separatorView.setVisibility(View.INVISIBLE);
                dropSeparator.setVisibility(View.GONE);
                break;
            case PickupAndDrop:
                if (model.pickup != null)
                    pickupText.setText(model.pickup.text);
                // When drop is null the text is cleared and the default style applied, but the
                // icon visibility and click listener from an earlier bind stay.
                if (model.drop != null) {
                    // The text is set first because the content description below copies
                    // dropText's text onto dropArea.
                    dropText.setText(model.drop.text);
                    // drop icon only for highlighted drops
                    dropIcon.setVisibility(model.drop.highlighted ? View.VISIBLE : View.GONE);
                    // drop click area
                    dropArea.setOnClickListener(model.drop.clickListener);
                    // a11y labels
                    dropArea.setContentDescription(dropText.getText());
                    // highlighted decides both icon and style: true gives a visible icon and
                    // highlightedText, false hides the icon and uses defaultText.
                    dropText.setTextAppearance(dropText.getContext(),
                            model.drop.highlighted ? DesignStyles.highlightedText : DesignStyles.defaultText);
                } else {
                    dropText.setText("");
                    dropText.setTextAppearance(dropText.getContext(), DesignStyles.defaultText);
                }
                dropText.setVisibility(View.VISIBLE);
                separatorView.setVisibility(View.VISIBLE);
                dropSeparator.setVisibility(View.VISIBLE);
                break;
        }
    }

}
