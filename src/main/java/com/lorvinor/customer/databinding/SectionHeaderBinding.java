/*
 * Binds the section-header layout: bind looks up two TextViews and a RecyclerView by id in a fixed
 * order. It then passes them to the private constructor with the root cast to ConstraintLayout. A
 * missing id is reported by resource name in a NullPointerException. There is no inflate method
 * here, so the caller inflates the layout first.
 */
package com.lorvinor.customer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class SectionHeaderBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView headerTv;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView subHeaderTv;

    private SectionHeaderBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView headerTv, @NonNull RecyclerView recyclerView,
            @NonNull TextView subHeaderTv) {
        this.rootView = rootView;
        this.headerTv = headerTv;
        this.recyclerView = recyclerView;
        this.subHeaderTv = subHeaderTv;
    }

    @NonNull
    public static SectionHeaderBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // A break leaves the block with id set to the first missing view. If header_tv and
        // sub_header_tv are both absent, header_tv is named.
        missingId: {
            id = R.id.header_tv;
            TextView headerTv = ViewBindings.findChildViewById(rootView, id);
            if (headerTv == null) {
                break missingId;
            }
            // The id is recycler_view with underscores, unlike the camel-case recyclerView id used
            // by the chat layout.
            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }
            id = R.id.sub_header_tv;
            TextView subHeaderTv = ViewBindings.findChildViewById(rootView, id);
            if (subHeaderTv == null) {
                break missingId;
            }

            // The ConstraintLayout cast comes after all three lookups. A root of another type
            // therefore fails with ClassCastException rather than the missing-view message.
            return new SectionHeaderBinding((ConstraintLayout) rootView, headerTv, recyclerView,
                    subHeaderTv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
