package com.lorvinor.customer.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.lorvinor.customer.R;

import yoda.rearch.models.Favourite;

/**
 * Saves a place under a name the user gives (the "Other" tag of the quick-add prompt): a dialog
 * asks for the name, prefilled with the prompt's tag, and the listener gets the favourite made of
 * the place, or hears that the user cancelled.
 */
public class FavouriteLocationPicker {

    public interface Listener {
        void onLocationSaved(Favourite favourite);

        void onCancelled();
    }

    private Context context;
    private Listener listener;
    private AlertDialog dialog;

    public FavouriteLocationPicker(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Asks for the place's name; the flow is the prompt's, kept by the caller for its events. */
    public void pickLocation(String flow, final double lat, final double lng, final String address, String defaultTag) {
        final EditText nameView = new EditText(context);
        nameView.setSingleLine(true);
        nameView.setText(defaultTag);
        dialog = new AlertDialog.Builder(context)
                .setTitle(address)
                .setView(nameView)
                .setPositiveButton(R.string.done, (d, which) -> {
                    String name = nameView.getText().toString().trim();
                    Favourite favourite = new Favourite();
                    favourite.setName(TextUtils.isEmpty(name) ? context.getString(R.string.other) : name);
                    favourite.setType(context.getString(R.string.other).toUpperCase());
                    favourite.setAddress(address);
                    favourite.setLat(lat);
                    favourite.setLng(lng);
                    if (listener != null) {
                        listener.onLocationSaved(favourite);
                    }
                })
                .setNegativeButton(R.string.cancel, (d, which) -> {
                    if (listener != null) {
                        listener.onCancelled();
                    }
                })
                .create();
        dialog.show();
    }

    /** Closes the dialog and lets go of the listener. */
    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        listener = null;
    }
}
