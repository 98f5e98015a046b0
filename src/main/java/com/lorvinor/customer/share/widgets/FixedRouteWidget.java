/*
 * A three-part selector that shows the pickup walk time, the ride time and the drop walk time, and
 * keeps one part selected. The constructor inflates the layout, caches the three parts and their
 * time labels, and starts with the left part selected. A tap goes through onClick to one of the
 * select methods. Each select method clears all three parts, marks one, and reports the matching
 * RouteType to the listener. bindRoute fills the labels from a RouteDetail, and reset moves the
 * selection back without any callback.
 */
package com.lorvinor.customer.share.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.share.models.Eta;
import com.lorvinor.customer.share.models.RouteDetail;
import com.squareup.phrase.Phrase;

public class FixedRouteWidget extends FrameLayout implements View.OnClickListener {

    private final View leftPart;
    private final View middlePart;
    private final View rightPart;
    private final TextView walkTimePickView;
    private final TextView travelTimeView;
    private final TextView walkTimeDropView;
    /**
     * The select methods call this directly, so set it through setOnRouteClickListener before the
     * first tap or select call.
     */
    private RouteClickListener routeClickListener;
    /**
     * Used only by bindEta, to load the format string for each label.
     */
    private Context context;

    public FixedRouteWidget(Context context) {
        this(context, null);
    }

    public FixedRouteWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedRouteWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The layout is inflated with attachToRoot false and then added with MATCH_PARENT params,
        // so its root fills this frame whatever its own layout params say.
        View view = LayoutInflater.from(context).inflate(R.layout.fixed_route_widget_layout,this,false);
        addView(view, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        leftPart = view.findViewById(R.id.fixed_route_left_part);
        middlePart = view.findViewById(R.id.fixed_route_middle_part);
        rightPart = view.findViewById(R.id.fixed_route_right_part);
        walkTimePickView = (TextView) view.findViewById(R.id.walk_time_pick);
        travelTimeView = (TextView) view.findViewById(R.id.travel_time);
        walkTimeDropView = (TextView) view.findViewById(R.id.walk_time_drop);

        leftPart.setOnClickListener(this);
        middlePart.setOnClickListener(this);
        rightPart.setOnClickListener(this);
        // This starting state is the same one that reset restores.
        leftPart.setSelected(true);
    }

    /**
     * Runs before each new selection, so the part selected before never stays selected.
     */
    private void clearSelection() {
        leftPart.setSelected(false);
        middlePart.setSelected(false);
        rightPart.setSelected(false);
    }

    public void selectPickUpWalk() {
        clearSelection();
        leftPart.setSelected(true);
        routeClickListener.onRouteSelected(RouteType.PICK_UP_WALK);
    }

    public void selectActualRoute() {
        clearSelection();
        middlePart.setSelected(true);
        routeClickListener.onRouteSelected(RouteType.ACTUAL_ROUTE);
    }

    public void selectDropWalk() {
        clearSelection();
        rightPart.setSelected(true);
        routeClickListener.onRouteSelected(RouteType.DROP_WALK);
    }

    @Override
    public void onClick(View view) {
        // Only the three part ids are handled; a click from any other view does nothing.
        switch (view.getId()) {
            case R.id.fixed_route_left_part:
                selectPickUpWalk();
                break;
            case R.id.fixed_route_middle_part:
                selectActualRoute();
                break;
            case R.id.fixed_route_right_part:
                selectDropWalk();
                break;
        }

    }

    /** Back to the first state: the pickup walk selected, the listener not told. */
    public void reset() {
        clearSelection();
        leftPart.setSelected(true);
    }

    public void setOnRouteClickListener(RouteClickListener routeClickListener) {
        this.routeClickListener = routeClickListener;
    }

    /**
     * A null route leaves all three labels as they were. Otherwise each label is bound or hidden
     * on its own, so a route where only travelTime is valid shows just the middle label.
     */
    public void bindRoute(RouteDetail route) {
        if (route != null) {
            bindEta(walkTimePickView, route.walkTimePickup);
            bindEta(travelTimeView, route.travelTime);
            bindEta(walkTimeDropView, route.walkTimeDrop);
        }
    }

    /**
     * The label is shown only for a non-null Eta whose isValid returns true. The resource's
     * arg_one placeholder is filled with value and arg_two with unit. Any other Eta sets the label
     * to GONE, so it takes no space in the row.
     */
    private void bindEta(TextView etaView, Eta eta) {
        if (eta != null && eta.isValid()) {
            etaView.setVisibility(VISIBLE);
            Phrase formatter = Phrase.from(context.getString(R.string.string_space_string));
            formatter.put("arg_one", eta.value);
            formatter.put("arg_two", eta.unit);
            etaView.setText(formatter.format());
        } else {
            etaView.setVisibility(GONE);
        }
    }

    public enum RouteType {
        PICK_UP_WALK, ACTUAL_ROUTE, DROP_WALK
    }

    public interface RouteClickListener {
        void onRouteSelected(RouteType type);

    }
}
