/*
 * Binds an already inflated shared-route view. It offers no inflate method, so the caller must
 * inflate the layout and pass its root to bind. bind checks five children by id in order inside
 * the labeled block missingId and throws with the resource name of the first one missing; the root
 * must be a ConstraintLayout. The result holds a title, two LinearLayout containers and two plain
 * views as final fields.
 */
package com.lorvinor.customer.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class SharedRouteBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout bottomActionLayout;

    @NonNull
    public final LinearLayout sharedRouteTimelineLayout;

    @NonNull
    public final AppCompatTextView sharedRouteTitle;

    @NonNull
    public final View sharedRouteViewOne;

    @NonNull
    public final View sharedRouteViewTwo;

    private SharedRouteBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout bottomActionLayout,
            @NonNull LinearLayout sharedRouteTimelineLayout,
            @NonNull AppCompatTextView sharedRouteTitle, @NonNull View sharedRouteViewOne,
            @NonNull View sharedRouteViewTwo) {
        this.rootView = rootView;
        this.bottomActionLayout = bottomActionLayout;
        this.sharedRouteTimelineLayout = sharedRouteTimelineLayout;
        this.sharedRouteTitle = sharedRouteTitle;
        this.sharedRouteViewOne = sharedRouteViewOne;
        this.sharedRouteViewTwo = sharedRouteViewTwo;
    }

    @NonNull
    public static SharedRouteBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is set before each lookup, so when the two LinearLayouts are found but the title
            // is not, the break reports shared_route_title.
            id = R.id.bottom_action_layout;
            LinearLayout bottomActionLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomActionLayout == null) {
                break missingId;
            }

            id = R.id.shared_route_timeline_layout;
            LinearLayout sharedRouteTimelineLayout = ViewBindings.findChildViewById(rootView, id);
            if (sharedRouteTimelineLayout == null) {
                break missingId;
            }

            id = R.id.shared_route_title;
            AppCompatTextView sharedRouteTitle = ViewBindings.findChildViewById(rootView, id);
            if (sharedRouteTitle == null) {
                break missingId;
            }

            id = R.id.shared_route_view_one;
            View sharedRouteViewOne = ViewBindings.findChildViewById(rootView, id);
            if (sharedRouteViewOne == null) {
                break missingId;
            }

            id = R.id.shared_route_view_two;
            View sharedRouteViewTwo = ViewBindings.findChildViewById(rootView, id);
            if (sharedRouteViewTwo == null) {
                break missingId;
            }

            // The root cast runs only after all five children are found; a root that is not a
            // ConstraintLayout then throws ClassCastException instead of the missing-view
            // NullPointerException.
            return new SharedRouteBinding((ConstraintLayout) rootView, bottomActionLayout,
                    sharedRouteTimelineLayout, sharedRouteTitle, sharedRouteViewOne,
                    sharedRouteViewTwo);
        }
        // The message ends in the id's resource name, in package:id/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
