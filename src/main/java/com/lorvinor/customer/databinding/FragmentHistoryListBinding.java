/*
 * Holds the history list screen's views: a ConstraintLayout root with a ProgressBar, a
 * RecyclerView and a plain View under the IDs progress_bar, recycler_view and shadow. bind
 * resolves the three children in that order and throws on the first one that is missing. inflate
 * builds the layout and then calls bind.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class FragmentHistoryListBinding {

    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final View shadow;

    private FragmentHistoryListBinding(@NonNull ConstraintLayout rootLayout,
                                       @NonNull ProgressBar progressBar,
                                       @NonNull RecyclerView recyclerView,
                                       @NonNull View shadow) {
        this.rootLayout = rootLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.shadow = shadow;
    }

    @NonNull
    public static FragmentHistoryListBinding bind(@NonNull View view) {
        // id always holds the ID of the lookup just tried, so the throw below names the view that
        // was missing. With recycler_view absent, for example, id is recycler_view when control
        // drops out of the nested ifs.
        int id = R.id.progress_bar;
        ProgressBar progressBar = ViewBindings.findChildViewById(view, R.id.progress_bar);
        if (progressBar != null) {
            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(view, R.id.recycler_view);
            if (recyclerView != null) {
                id = R.id.shadow;
                View shadow = ViewBindings.findChildViewById(view, R.id.shadow);
                if (shadow != null) {
                    // Throws ClassCastException, not the missing-view error, if the layout root is
                    // not a ConstraintLayout.
                    return new FragmentHistoryListBinding((ConstraintLayout) view, progressBar, recyclerView,
                            shadow);
                }
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    @NonNull
    public static FragmentHistoryListBinding inflate(@NonNull LayoutInflater inflater,
                                                     ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false and then adding the root by hand means bind always
        // receives the new root. attachToParent true with a null parent throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.fragment_history_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
