package com.lorvinor.customer.share.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of buttons of which one is selected at a time (the tips of a retry, the seats of a share
 * ride). Each button is inflated from the given layout into the container; a button layout that is
 * no TextView gets a TextView with the label added to it.
 */
public class SelectableButtonGroup {

    public interface OnButtonSelectedListener {
        void onButtonSelected(int position, View view);
    }

    private final Context context;
    private final ViewGroup container;
    private final int buttonLayout;
    private final List<View> buttons = new ArrayList<>();
    private OnButtonSelectedListener listener;
    private int selectedIndex = -1;

    public SelectableButtonGroup(Context context, ViewGroup container, int buttonLayout) {
        this.context = context;
        this.container = container;
        this.buttonLayout = buttonLayout;
    }

    public void addButton(String label) {
        View button = LayoutInflater.from(context).inflate(buttonLayout, container, false);
        if (button instanceof TextView) {
            ((TextView) button).setText(label);
        } else if (button instanceof ViewGroup) {
            TextView text = new TextView(context);
            text.setText(label);
            ((ViewGroup) button).addView(text);
        }
        final int position = buttons.size();
        button.setOnClickListener(v -> {
            setSelectedIndex(position);
            if (listener != null) {
                listener.onButtonSelected(position, v);
            }
        });
        buttons.add(button);
        container.addView(button);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(i == index);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnButtonSelectedListener(OnButtonSelectedListener listener) {
        this.listener = listener;
    }
}
