/*
 * Binds a call-driver layout to a listener. The constructor looks up the header, call and cancel
 * text views under the given root view. setHeader sets the header text and also attaches debounced
 * click handlers that forward taps to the listener. Taps therefore do nothing until setHeader has
 * been called, and a null listener is tolerated.
 */
package yoda.rearch.core.rideservice.trackride.dialog;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.R;

import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class CallDriverView {
    private final AppCompatTextView headerText;
    private final AppCompatTextView callText;
    private final AppCompatTextView cancelText;
    private final View rootView;
    private final CallDriverListener listener;

    public interface CallDriverListener {
        void onCall();
        void onCancel();
    }

    public static int getLayoutId() {
        return R.layout.call_driver_view;
    }

    public CallDriverView(View rootView, CallDriverListener listener) {
        this.rootView = rootView;
        this.listener = listener;
        this.headerText = (AppCompatTextView) this.rootView.findViewById(R.id.tv_header);
        this.cancelText = (AppCompatTextView) this.rootView.findViewById(R.id.tv_cancel);
        this.callText = (AppCompatTextView) this.rootView.findViewById(R.id.tv_call);
    }

    /**
     * Reached only through the debounced handler set in setHeader, so a burst of taps yields one
     * onCancel.
     */
    private void onCancelClicked(View view) {
        if (ObjectsUtils.isNonNull(listener)) {
            listener.onCancel();
        }
    }

    private void onCallClicked(View view) {
        if (ObjectsUtils.isNonNull(listener)) {
            listener.onCall();
        }
    }

    public void setHeader(String header) {
        this.headerText.setText(header);
        // Handlers are attached here rather than in the constructor, so each call to setHeader
        // replaces the previous handlers instead of stacking them.
        this.callText.setOnClickListener(
                (DebounceClickListener) view -> this.onCallClicked(view));
        this.cancelText.setOnClickListener(
                (DebounceClickListener) view -> this.onCancelClicked(view));

    }
}
