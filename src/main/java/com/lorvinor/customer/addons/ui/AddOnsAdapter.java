/*
 * Shows add-on packages in a RecyclerView, with each row built in code as a vertical stack of
 * text, sub text, a check box and an accept text. Binding reads the package's flags to decide what
 * shows and writes the toggle's new state back into the package. It reports opt-in to the listener
 * by the id cast to int, and opt-out by the id as a string. The list passed in is kept as given,
 * so the caller's later changes show after a notify call.
 */
package com.lorvinor.customer.addons.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.model.insurance.AddOnPackages;

import java.util.ArrayList;
import java.util.List;

/**
 * The add-ons (ride insurance and the like) offered on a booking screen: one row a package, with
 * its text and sub text and, where the package may be toggled, a box that opts in or out. An
 * untoggleable package not yet applied offers its accept call to action instead.
 */
public class AddOnsAdapter extends RecyclerView.Adapter<AddOnsAdapter.AddOnViewHolder> {

    /** The user opted a package in (by its id) or out. */
    public interface AddOnListener {
        void onAddOnOptedIn(int packageId);

        /**
         * Opt-out gets String.valueOf of the uncast packageId, while opt-in gets the id cast to
         * int, so the two forms of one package's id can differ.
         */
        void onAddOnOptedOut(String addOnId);
    }

    private final List<AddOnPackages> packages;
    private final String source;
    private final AddOnListener listener;

    public AddOnsAdapter(List<AddOnPackages> packages, String source, AddOnListener listener) {
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        this.packages = packages != null ? packages : new ArrayList<>();
        this.source = source;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AddOnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // 12 dp is turned into pixels with the screen density, so at density 2.0 each side gets 24
        // px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        // RecyclerView.LayoutParams makes each row span the list's width and wrap its content's
        // height.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AddOnViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull AddOnViewHolder holder, int position) {
        // Holders are reused across positions, so bind has to reset every view's text, visibility
        // and listeners for the new package.
        holder.bind(packages.get(position));
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    class AddOnViewHolder extends RecyclerView.ViewHolder {
        private final TextView text;
        private final TextView subText;
        private final CheckBox toggle;
        private final TextView accept;

        /**
         * Views are created once per holder, in a fixed order: text, sub text, toggle, accept.
         */
        AddOnViewHolder(LinearLayout row) {
            super(row);
            Context context = row.getContext();
            text = new TextView(context);
            subText = new TextView(context);
            toggle = new CheckBox(context);
            accept = new TextView(context);
            row.addView(text);
            row.addView(subText);
            row.addView(toggle);
            row.addView(accept);
        }

        void bind(final AddOnPackages addOn) {
            text.setText(addOn.text);
            subText.setText(addOn.subText);
            subText.setVisibility(TextUtils.isEmpty(addOn.subText) ? View.GONE : View.VISIBLE);
            // Clearing the listener first keeps setChecked from firing the previous package's
            // listener on a recycled row, which would change that package and report it to the
            // listener.
            toggle.setOnCheckedChangeListener(null);
            toggle.setChecked(addOn.insuranceApplied);
            toggle.setVisibility(addOn.showToggle ? View.VISIBLE : View.GONE);
            toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The package is updated in place, so a rebind after scrolling shows the user's
                // last choice.
                addOn.insuranceApplied = isChecked;
                if (listener == null) {
                    return;
                }
                if (isChecked) {
                    listener.onAddOnOptedIn((int) addOn.packageId);
                } else {
                    listener.onAddOnOptedOut(String.valueOf(addOn.packageId));
                }
            });
            // Accept shows only when showToggle is false, insuranceApplied is false and acceptCta
            // is not empty. For example, false, false and "Add" shows it, and flipping any one of
            // these hides it.
            boolean offerAccept = !addOn.showToggle && !addOn.insuranceApplied && !TextUtils.isEmpty(addOn.acceptCta);
            accept.setText(addOn.acceptCta);
            accept.setVisibility(offerAccept ? View.VISIBLE : View.GONE);
            // A tap here does not set insuranceApplied, so accept stays visible until the package
            // changes and the row is bound again.
            accept.setOnClickListener(offerAccept ? v -> {
                if (listener != null) {
                    listener.onAddOnOptedIn((int) addOn.packageId);
                }
            } : null);
        }
    }
}
