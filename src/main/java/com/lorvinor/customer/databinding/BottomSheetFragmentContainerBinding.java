/*
 * Wraps the inflated bottom-sheet layout, whose root is a FrameLayout holding a
 * FragmentContainerView with the ID fragment_container, so callers keep both views without
 * repeated lookups. inflate builds the view tree and passes its root to bind, which checks that
 * the child exists and casts the root. Code that already has the inflated view can call bind
 * directly.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class BottomSheetFragmentContainerBinding {

    @NonNull
    private final FrameLayout rootLayout;

    @NonNull
    public final FragmentContainerView fragmentContainer;

    private BottomSheetFragmentContainerBinding(@NonNull FrameLayout rootLayout,
                                                @NonNull FragmentContainerView fragmentContainer) {
        this.rootLayout = rootLayout;
        this.fragmentContainer = fragmentContainer;
    }

    @NonNull
    public static BottomSheetFragmentContainerBinding bind(@NonNull View view) {
        // findChildViewById searches below view, not view itself, so the ID must sit on a
        // descendant of the root.
        FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(view, R.id.fragment_container);
        if (fragmentContainer == null) {
            String resourceName = view.getResources().getResourceName(R.id.fragment_container);
            throw new NullPointerException("Missing required view with ID: " + resourceName);
        }
        return new BottomSheetFragmentContainerBinding((FrameLayout) view, fragmentContainer);
    }

    @NonNull
    public static BottomSheetFragmentContainerBinding inflate(@NonNull LayoutInflater inflater,
                                                              ViewGroup parent,
                                                              boolean attachToParent) {
        // attachToRoot is always false, so the inflater still takes layout params from parent but
        // returns the new root. The root is attached by hand below, and parent must be non-null
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.bottom_sheet_fragment_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootLayout;
    }
}
