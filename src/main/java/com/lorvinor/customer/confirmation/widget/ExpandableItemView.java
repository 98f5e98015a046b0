/*
 * A clickable row that shows a selected value and, when tapped, opens a list of ConfirmationItem
 * entries through an ItemListPopup. The header, list title and initial selected text come from
 * styled attributes when the view is built. bindPopup and setDataSource must be called before the
 * first tap. The tap hands the popup's view to the bound ExpandableSelectionListener. A later pick
 * comes back through onItemSelected, which updates either the left or the right text and forwards
 * the item with the stored selection key.
 */
package com.lorvinor.customer.confirmation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.Styleables;
import com.lorvinor.customer.confirmation.model.ConfirmationItem;
import com.lorvinor.customer.payment.callback.ExpandableSelectionListener;
import com.lorvinor.customer.selection.listener.ItemSelectionListener;

import java.lang.ref.WeakReference;
import java.util.List;

import com.squareup.phrase.Phrase;
import yoda.utils.StringUtils;

public class ExpandableItemView extends LinearLayout implements View.OnClickListener, ItemSelectionListener {

    private TextView selectedValueView;
    private TextView selectedTextView;
    private Context context;
    private int leftDrawableRes;
    private String headerText;
    private String itemsTitle;
    private String selectedValue;
    private List<ConfirmationItem> dataSource;
    /**
     * Receives both the popup view to show and each selected item; set by bindPopup.
     */
    private ExpandableSelectionListener popup;
    private String selectionKey;
    /**
     * Chooses which text onItemSelected updates: when true, the left text and its accessibility
     * description; when false, the value on the right.
     */
    private boolean updateLeftOnSelection;

    public ExpandableItemView(Context context) {
        this(context, null);
    }

    public ExpandableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                Styleables.ExpandableItemView, 0, 0);
        // Each of the three attributes must point to a string resource; a missing one gives id 0,
        // and getString(0) throws Resources.NotFoundException.
        try {
            headerText = getResources().getString(typedArray.getResourceId(3, 0));
            itemsTitle = getResources().getString(typedArray.getResourceId(1, 0));
            selectedValue = getResources().getString(typedArray.getResourceId(2, 0));
        } finally {
            typedArray.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // With attachToRoot true, the layout's views are added to this view and inflate
            // returns this view itself, so the click listener covers the whole row.
            View rootView = inflater.inflate(R.layout.confirmation_auto_tip_panel, this, true);
            rootView.setOnClickListener(this);
            selectedTextView = (TextView) rootView.findViewById(R.id.selected_text);
            selectedValueView = (TextView) rootView.findViewById(R.id.selected_value);
            if (StringUtils.isNotEmpty(selectedValue)) {
                selectedTextView.setText(selectedValue);
                Phrase formatter = Phrase.from(context.getString(R.string.selected));
                formatter.put("value", selectedValue);
                selectedTextView.setContentDescription(formatter.format().toString());
            }
            if (leftDrawableRes > 0) {
                selectedTextView.setCompoundDrawablesWithIntrinsicBounds(leftDrawableRes, 0, 0, 0);
            }
        }
    }

    public void bindPopup(ExpandableSelectionListener popup, String selectionKey){
        this.popup=popup;
        this.selectionKey=selectionKey;
    }

    @Override
    public void onClick(View v) {
        // A new popup is built on each tap from the current data source, and it refers back to
        // this view only through a weak reference.
        ItemListPopup listPopup = new ItemListPopup(context, new WeakReference<ItemSelectionListener>(this), dataSource);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            listPopup.inflate(inflater);
            listPopup.setHeaderText(headerText);
            listPopup.setItemsTitle(itemsTitle);
            popup.onAutoTipClicked(listPopup.getView(),listPopup.getView().getHeight(),true);
        }
    }

    @Override
    public void onItemSelected(ConfirmationItem item, boolean isPopup) {
        if (updateLeftOnSelection) {
            selectedTextView.setText(item.mLeftText);
            Phrase formatter = Phrase.from(context.getString(R.string.selected));
            formatter.put("value", item.mLeftText);
            String description = formatter.format().toString();
            selectedTextView.setContentDescription(description);
        } else {
            selectedValueView.setText(item.mLeftText);
        }

        // The selection key from bindPopup is passed back with the item, so the listener can tell
        // which row the item came from.
        popup.onExpandableSelected(item,selectionKey,isPopup);
    }

    public void setDataSource(List<ConfirmationItem> dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Only the left drawable is set, and passing 0 for the other sides clears them; before the
     * layout is inflated the id is only stored.
     */
    public void setLeftDrawable(int leftDrawableRes) {
        this.leftDrawableRes = leftDrawableRes;
        if (selectedTextView != null) {
            selectedTextView.setCompoundDrawablesWithIntrinsicBounds(this.leftDrawableRes, 0, 0, 0);
        }
    }

    public void setUpdateLeftFieldOnSelection(boolean updateLeftOnSelection) {
        this.updateLeftOnSelection = updateLeftOnSelection;
    }
}
