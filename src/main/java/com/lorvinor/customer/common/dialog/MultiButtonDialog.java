package com.lorvinor.customer.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with a title, a message and up to three buttons, added in order with addButton. The
 * buttons carry the ids R.id.button_one, R.id.button_two and R.id.button_three; a tap closes the
 * dialog and hands the id of the tapped button to the click listener.
 */
public class MultiButtonDialog extends Dialog implements View.OnClickListener {

    /**
     * Told which button closed the dialog, by its id.
     */
    public interface DialogClickListener {
        void onButtonClick(int buttonId);
    }

    private static final int[] BUTTON_IDS = {R.id.button_one, R.id.button_two, R.id.button_three};

    private final List<String> buttonTexts = new ArrayList<>();
    private CharSequence title;
    private CharSequence message;
    private DialogClickListener clickListener;

    public MultiButtonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Adds a button after the ones added before; a fourth and later ones are ignored.
     */
    public void addButton(String text) {
        if (buttonTexts.size() < BUTTON_IDS.length) {
            buttonTexts.add(text);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setClickListener(DialogClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void show() {
        setContentView(buildContent());
        super.show();
    }

    private View buildContent() {
        Context context = getContext();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            root.addView(titleView);
        }
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setPadding(0, padding / 2, 0, padding / 2);
            root.addView(messageView);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        for (int i = 0; i < buttonTexts.size(); i++) {
            Button button = new Button(context);
            button.setId(BUTTON_IDS[i]);
            button.setText(buttonTexts.get(i));
            button.setOnClickListener(this);
            buttons.addView(button);
        }
        root.addView(buttons);
        return root;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (clickListener != null) {
            clickListener.onButtonClick(view.getId());
        }
    }
}
