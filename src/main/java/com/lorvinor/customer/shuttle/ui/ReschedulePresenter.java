/*
 * Sends the pass-reschedule screen's two requests through the shared ShuttleService and reports
 * every outcome to RescheduleView. fetchSchedule answers into scheduleCallback, which calls
 * onScheduleLoaded or a blocking error. reschedule answers into rescheduleCallback, which calls
 * onRescheduleSuccess or a non-blocking error. The isBlocking flag on onRescheduleError is the
 * only thing telling the two error sources apart. showMessage is never called from here.
 */
package com.lorvinor.customer.shuttle.ui;

import android.content.Context;

import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.StatusResponse;
import com.lorvinor.customer.shuttle.model.ScheduleResponse;
import com.lorvinor.customer.shuttle.network.ShuttleService;

import java.lang.ref.WeakReference;

/**
 * The requests of the pass reschedule screen: the times to pick from, then the move to the times
 * picked. A schedule that cannot be loaded blocks the screen; a failed move does not.
 */
public class ReschedulePresenter {

    private final Context context;
    private final RescheduleView view;
    private final ShuttleService service;

    // The service holds the callbacks weakly; these fields keep them while the presenter lives.
    private final ResultCallback scheduleCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            ScheduleResponse data = (ScheduleResponse) response;
            // The status must match SUCCESS ignoring case and the body must be present; a SUCCESS
            // status with a null body is still treated as an error.
            if (data != null && "SUCCESS".equalsIgnoreCase(data.getStatus()) && data.response != null) {
                view.onScheduleLoaded(data);
            } else {
                // Schedule errors pass isBlocking true, whether the answer was bad or missing.
                view.onRescheduleError(ShuttlePresenterSupport.title(context, data != null ? data.getHeader() : null),
                        ShuttlePresenterSupport.message(context, data != null ? data.getText() : null), true);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // A transport failure carries no server text, so both helpers get null.
            view.onRescheduleError(ShuttlePresenterSupport.title(context, null),
                    ShuttlePresenterSupport.message(context, null), true);
        }
    };

    private final ResultCallback rescheduleCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            StatusResponse data = (StatusResponse) response;
            // Here success needs only the status, and the header and text go to the view raw,
            // possibly null, without the ShuttlePresenterSupport helpers.
            if (data != null && "SUCCESS".equalsIgnoreCase(data.getStatus())) {
                view.onRescheduleSuccess(data.getHeader(), data.getText());
            } else {
                // A failed move passes isBlocking false, unlike the schedule errors.
                view.onRescheduleError(ShuttlePresenterSupport.title(context, data != null ? data.getHeader() : null),
                        ShuttlePresenterSupport.message(context, data != null ? data.getText() : null), false);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            view.onRescheduleError(ShuttlePresenterSupport.title(context, null),
                    ShuttlePresenterSupport.message(context, null), false);
        }
    };

    public ReschedulePresenter(Context context, RescheduleView view) {
        this.context = context;
        this.view = view;
        // The service is taken from the app-wide component, once per presenter.
        this.service = AppComponent.getInstance(context).getShuttleService();
    }

    public void fetchSchedule(int srn, int sprn) {
        service.fetchPassSchedule(new WeakReference<>(scheduleCallback), srn, sprn);
    }

    public void reschedule(int srn, int sprn, String departAt, String returnAt, String requestedOn) {
        // The three time strings are forwarded in this order after srn and sprn, and their format
        // is whatever the caller gives.
        service.reschedulePass(new WeakReference<>(rescheduleCallback), srn, sprn, departAt, returnAt, requestedOn);
    }
}
