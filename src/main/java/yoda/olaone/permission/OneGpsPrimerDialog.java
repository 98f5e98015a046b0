/*
 * Shows a non-cancellable dialog that asks the user to turn on GPS and passes the allow tap to the
 * hosting activity. onAttach requires the host context to implement OnAllowGpsClickListener and
 * keeps that listener until onDetach clears it. onCreateView inflates the layout, binds the views
 * to fields and then calls populateViews, which fills the image, title, subtitle and button text
 * from the "gps" entry of the primer resources. Creating the dialog and tapping allow each log an
 * analytics event, and callers display it through showPrimer.
 */
package yoda.olaone.permission;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.permission.OnAllowGpsClickListener;
import com.lorvinor.customer.permission.PermissionInfoLayout;
import com.lorvinor.customer.permission.PrimerResourceHelper;
import com.lorvinor.customer.permission.PrimerItem;
import com.lorvinor.customer.permission.PrimerResources;

import yoda.extensions.ScreenTracker;

import yoda.utils.StringUtils;

public final class OneGpsPrimerDialog extends DialogFragment implements View.OnClickListener {
    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;
    private Button allowButton;
    private OnAllowGpsClickListener listener;
    private PermissionInfoLayout infoLayout;

    static {
        new Companion();
    }

    /**
     * Binding image url
     *
     * @param imgUrl : image url
     */
    private final void loadImage(String imgUrl) {
        // An empty or missing URL leaves the image view as inflated; Glide.with(activity) ties the
        // load to the activity's lifecycle.
        if (StringUtils.isNotEmpty(imgUrl)) {
            ImageView imageView = this.imageView;
            if (imageView != null) {
                Glide.with(requireActivity())
                        .load(imgUrl)
                        .into(imageView);
            }
        }
    }

    /**
     * Needs an attached fragment because it calls requireContext; if the resources have no "gps"
     * entry, no view is changed and the layout defaults stay visible.
     */
    public final void populateViews() {
        PrimerResources primerResources = PrimerResourceHelper.getPrimerResources(requireContext());
        PrimerItem primerItem = findPrimerItem(primerResources, "gps");
        if (primerItem != null) {
            loadImage(primerItem.imageUrl);
            TextView textView = titleView;
            if (textView != null) {
                textView.setText(primerItem.title);
            }
            TextView textView2 = subtitleView;
            if (textView2 != null) {
                textView2.setText(primerItem.subTitle);
            }
            PermissionInfoLayout permissionInfoLayout = this.infoLayout;
            if (permissionInfoLayout != null) {
                // The info layout is hidden and takes no space.
                permissionInfoLayout.setVisibility(View.GONE);
            }
            Button button = allowButton;
            if (button != null) {
                // The button label comes from the shared primer resources, not from the gps item.
                button.setText(primerResources.getTurnOnGpsCta());
            }
        }
    }

    /**
     * Show the primer
     *
     * @param manager : Fragment Manager
     */
    public final void showPrimer(FragmentManager manager) {
        // Turning off cancel before show means back presses and outside touches do not dismiss the
        // dialog.
        this.setCancelable(false);
        this.show(manager, "OneGPSPrimerDialog");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the callback, so a missing host
        // implementation shows up as soon as the dialog is attached.
        if (context instanceof OnAllowGpsClickListener) {
            listener = (OnAllowGpsClickListener) context;
        } else
            throw new RuntimeException("OnAllowGPSClickListener not implemented in context");
    }

    @Override
    public void onClick(View v) {
        // The click and analytics events are tracked even when the listener is null after detach;
        // only the callback is skipped then.
        if (v.getId() == R.id.allow_permission) {
            ScreenTracker.instance.trackClick();
            Analytics.trackEvent("turn_on_gps_clicked");
            OnAllowGpsClickListener onAllowGpsClickListener = listener;
            if (onAllowGpsClickListener != null) {
                onAllowGpsClickListener.onAllowGpsClick();
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, for the style to apply; the
        // screen-shown event is logged again each time the fragment is recreated.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        ScreenTracker.instance.trackScreenShown();
        Analytics.trackEvent("gps_required_screen_shown");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super result is discarded; the view built by createView is what the fragment shows.
        super.onCreateView(inflater, container, savedInstanceState);
        return createView(container);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference releases the activity after detach, and onClick then skips the
        // callback.
        listener = null;
    }

    private final View createView(ViewGroup container) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.one_dialog_permission_primer, container, false);
        allowButton = view.findViewById(R.id.allow_permission);
        titleView = view.findViewById(R.id.permission_title);
        subtitleView = view.findViewById(R.id.permission_sub_title);
        imageView = view.findViewById(com.visa.R.id.image);
        infoLayout = view.findViewById(R.id.permission_info_layout);
        Button button = allowButton;
        if (button != null) {
            button.setOnClickListener(this);
        }
        // Runs after every field is bound so that populateViews can fill them.
        populateViews();
        return view;
    }

    private final PrimerItem findPrimerItem(PrimerResources resources, String permission) {
        // A null result means there is no entry for the key, and populateViews treats that as
        // nothing to show.
        return resources.resourceMap.get(permission);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
