/*
 * Controls the panel shown when a location search returns nothing. It finds the panel and its two
 * action buttons inside a given root view, shows or hides the buttons depending on whether a
 * pickup or a drop point was searched, and passes button taps on to a NoSearchListener. show and
 * hide only change visibility, so the same bound views are reused across searches. This object
 * registers itself as the click handler for both buttons and routes each click by view id.
 */
package yoda.rearch.core.rideservice.search;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.R;

import yoda.utils.ObjectsUtils;

public class NoSearchView implements View.OnClickListener {

    private View noSearchLayout;
    private View locateOnMapButton;
    private View enterLaterButton;
    private NoSearchListener listener;

    public NoSearchView(View noSearchLayout, NoSearchListener listener) {
        this.listener = listener;
        bindViews(noSearchLayout);
    }

    /**
     * Must run before show or hide, since both use the views found here. The panel and both
     * buttons are looked up from the root view that was passed in.
     */
    private void bindViews(View noSearchLayout) {
        this.noSearchLayout = noSearchLayout.findViewById(R.id.no_search_layout);
        locateOnMapButton = noSearchLayout.findViewById(R.id.locate_on_map);
        enterLaterButton = noSearchLayout.findViewById(R.id.enter_later);
        locateOnMapButton.setOnClickListener(this);
        enterLaterButton.setOnClickListener(this);
    }

    public void hide() {
        noSearchLayout.setVisibility(View.GONE);
    }

    public void show(String locationType, boolean isAutoFocus, boolean isFromSelectPickup) {
        noSearchLayout.setVisibility(View.VISIBLE);
        // Buttons hidden here are not made visible again by the pickup branch. Only the drop
        // branch without auto focus restores the enter-later button, and nothing in show restores
        // the locate button.
        if (isFromSelectPickup) {
            locateOnMapButton.setVisibility(View.GONE);
            enterLaterButton.setVisibility(View.GONE);
        }
        // An empty or unrecognised locationType leaves the title as the layout or an earlier call
        // set it.
        if (ObjectsUtils.isNotEmpty(locationType)) {
            switch (locationType) {
                case "pickup":
                    AppCompatTextView tittleView = noSearchLayout.findViewById(R.id.title_no_loc);
                    tittleView.setText(this.noSearchLayout.getContext().getString(R.string.pickup_location_not_found_please_retry));
                    enterLaterButton.setVisibility(View.GONE);
                    break;
                case "drop":
                    tittleView = noSearchLayout.findViewById(R.id.title_no_loc);
                    tittleView.setText(this.noSearchLayout.getContext().getString(R.string.drop_location_not_found_please_retry));
                    // For a drop, enter-later is offered only when the field was not auto focused.
                    if (isAutoFocus) {
                        enterLaterButton.setVisibility(View.GONE);
                    } else {
                        enterLaterButton.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.locate_on_map:
                // With no listener set, the taps do nothing.
                if (listener != null) listener.onLocateOnMap();
                break;
            case R.id.enter_later:
                if (listener != null) listener.onEnterLater();
                break;
        }

    }
}
