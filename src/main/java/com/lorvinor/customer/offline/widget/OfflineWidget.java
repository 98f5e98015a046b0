package com.lorvinor.customer.offline.widget;

import android.content.Context;
import android.view.View;

import com.lorvinor.customer.cabs.events.EventCabInfoFailure;
import com.lorvinor.customer.offline.OfflineDialogListener;

/**
 * The content of the booking screen's offline sheet: the offline booking widget (book by SMS),
 * shown when cab info fails for want of a network.
 */
public class OfflineWidget {

    private final Context context;
    private final OfflineDialogListener listener;
    private OfflineBookingWidget contentView;
    private EventCabInfoFailure.FailureType failureType;

    public OfflineWidget(Context context, OfflineDialogListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Builds the content; a tap outside the booking button asks the host to close the sheet. */
    public void init() {
        contentView = new OfflineBookingWidget(context, null);
        contentView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDismissRequested();
            }
        });
    }

    public void show(EventCabInfoFailure.FailureType failureType) {
        this.failureType = failureType;
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public View getContentView() {
        return contentView;
    }
}
