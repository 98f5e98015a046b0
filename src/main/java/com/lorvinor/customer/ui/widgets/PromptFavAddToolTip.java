/*
 * Shows a focusable popup with a transparent background that asks the user to save a place as a
 * favourite, choosing its layout from the flow string in FavAddOptions. The constructor maps that
 * string to a FavAddFlow, then inflates the matching layout and wires its buttons back to this
 * popup's onClick. A click becomes a FavAddType, which is passed with the flow to the listener,
 * and the listener is the Context itself. dismiss drops that listener so later clicks are not
 * reported.
 */
package com.lorvinor.customer.ui.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.FavAddOptions;

import yoda.utils.StringUtils;

/**
 * Tooltip {@link PopupWindow} that prompts the user to save a favourite address.
 * The layout depends on the flow given in the {@link FavAddOptions}.
 */
public class PromptFavAddToolTip extends PopupWindow implements View.OnClickListener {
    private Context context;
    private FavAddListener listener;
    /**
     * Last type chosen in onClick; null until a recognised button is clicked.
     */
    private FavAddType selectedType;
    private FavAddOptions options;
    private FavAddFlow flow;
    /**
     * Set while inflating: one dimension for flow B and another for flows A and C; stays 0 if no
     * inflater was available.
     */
    private int marginPx;

    public PromptFavAddToolTip(Context context, int width, int height, FavAddOptions favAddOptions) {
        super(width, height);
        this.context = context;
        this.options = favAddOptions;
        // The Context must implement FavAddListener, or this cast throws ClassCastException.
        listener = (FavAddListener) this.context;
        setFocusable(true);
        ColorDrawable dr = new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent));
        setBackgroundDrawable(dr);
        // Matching ignores case and options.flow must be non-null: "A" gives A, "b" gives B, and
        // any other string, such as "x", gives C.
        switch (options.flow.toLowerCase()) {
            case "a":
                flow = FavAddFlow.A;
                break;
            case "b":
                flow = FavAddFlow.B;
                break;
            default:
                flow = FavAddFlow.C;
                break;
        }
        // Runs last because createContentView switches on flow.
        applyContentView();
    }

    /**
     * Inflates the content view for the current flow.
     *
     * @return - ContentView, or null if no inflater is available.
     */
    private View createContentView() {
        View contentView = null;
        LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no inflater the popup gets no content view and marginPx stays 0.
        if (inflator != null) {
            switch (flow) {
                // Flow B shows three tag buttons (home, work, other), and each one reports its own
                // type.
                case B:
                    contentView = inflator.inflate(R.layout.view_fav_option_add_tooltip, null);
                    contentView.findViewById(R.id.text_btn_home).setOnClickListener(this);
                    contentView.findViewById(R.id.text_btn_work).setOnClickListener(this);
                    contentView.findViewById(R.id.text_btn_other).setOnClickListener(this);
                    TextView textView = contentView.findViewById(R.id.save_text_label);
                    // The label from the options is used when isNotEmpty accepts it; otherwise the
                    // flow B default string is shown.
                    textView.setText(StringUtils.isNotEmpty(options.tagLabel) ? options.tagLabel : context.getString(R.string.quick_add_fav_default_tag_b));
                    marginPx = (int) context.getResources().getDimension(R.dimen.margin_xxxxxxxxolarge);
                    break;
                // Flows A and C share one layout with a single title button, and onClick decides
                // that button's type by flow.
                default:
                    contentView = inflator.inflate(R.layout.view_fav_quickadd_tooltip, null);
                    TextView buttonText = contentView.findViewById(R.id.text_btn_title);
                    TextView savetext = contentView.findViewById(R.id.text_label);
                    savetext.setText(StringUtils.isNotEmpty(options.tagLabel) ? options.tagLabel : context.getString(R.string.quick_add_fav_default_tag_ac));
                    buttonText.setText(StringUtils.isNotEmpty(options.tagBtnTitle) ? options.tagBtnTitle : context.getString(R.string.quick_add_fav_default_btn_txt_ac));
                    buttonText.setOnClickListener(this);
                    marginPx = (int) context.getResources().getDimension(R.dimen.margin_58);
                    break;
            }
        }
        return contentView;
    }

    private void applyContentView() {
        View content = createContentView();
        // A null view is skipped, so the popup is left without content.
        if (content != null) {
            setContentView(content);
        }
    }

    public int getMarginPx() {
        return marginPx;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared after dismissing so a click that arrives later is not passed to the Context;
        // onClick checks for null.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // An id not listed here leaves selectedType unchanged, so the earlier choice, or null, is
        // reported.
        switch (v.getId()) {
            case R.id.text_btn_home:
                selectedType = FavAddType.Home;
                break;
            case R.id.text_btn_other:
                selectedType = FavAddType.Others;
                break;
            case R.id.text_btn_title:
                // Example: flow A with defaultTag "HOME" gives Home; flow A with defaultTag
                // "office" or an empty tag gives Work; flow C always gives Others.
                if (flow == FavAddFlow.A) {
                    if (StringUtils.isNotEmpty(options.defaultTag) && "home".equalsIgnoreCase(options.defaultTag)) {
                        selectedType = FavAddType.Home;
                    } else {
                        selectedType = FavAddType.Work;
                    }
                } else {
                    selectedType = FavAddType.Others;
                }
                break;
            case R.id.text_btn_work:
                selectedType = FavAddType.Work;
                break;
        }
        if (listener != null) {
            listener.onFavAddSelected(flow, selectedType);
        }
    }

    public enum FavAddType {
        Home,
        Work,
        Others
    }

    public enum FavAddFlow {
        A,
        B,
        C
    }

    /**
     * Implemented by the Context given to the constructor, which receives the flow and the chosen
     * type on each button click until the popup is dismissed.
     */
    public interface FavAddListener {
        void onFavAddSelected(FavAddFlow flow, FavAddType type);
    }
}
