/*
 * Sends the cancel-pass screen's two requests through the shared ShuttleService and routes each
 * answer to the CancelPassView method that fits it. fetchCancelPassInfo reports through
 * infoCallback, and cancelPass reports through cancelCallback. A bad info answer ends the screen
 * through showErrorAndExit. A cancellation answer leads to a final result, a non-final result, or
 * a plain error on transport failure. Each call wraps the same callback field in a new
 * WeakReference, so repeated calls share one callback object.
 */
package com.lorvinor.customer.shuttle.ui;

import android.content.Context;

import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.shuttle.model.CancelPassResponse;
import com.lorvinor.customer.shuttle.model.ShuttleCancelResponse;
import com.lorvinor.customer.shuttle.network.ShuttleService;

import java.lang.ref.WeakReference;

/**
 * The requests of the cancel-pass screen: what cancelling means and its reasons, then the
 * cancellation with the reason picked.
 */
public class CancelPassPresenter {

    private final Context context;
    private final CancelPassView view;
    private final ShuttleService service;

    // The service holds the callbacks weakly; these fields keep them while the presenter lives.
    private final ResultCallback infoCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            CancelPassResponse data = (CancelPassResponse) response;
            // The info is shown only when the status matches SUCCESS ignoring case and a body is
            // present; for example, status "success" with a null body still takes the error
            // branch.
            if (data != null && "SUCCESS".equalsIgnoreCase(data.getStatus()) && data.response != null) {
                view.showCancelPassInfo(data);
            } else {
                // A null answer passes null header and text to the ShuttlePresenterSupport
                // helpers, the same as a transport failure.
                view.showErrorAndExit(ShuttlePresenterSupport.title(context, data != null ? data.getHeader() : null),
                        ShuttlePresenterSupport.message(context, data != null ? data.getText() : null));
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // A transport failure has no server text, so both helpers get null.
            view.showErrorAndExit(ShuttlePresenterSupport.title(context, null), ShuttlePresenterSupport.message(context, null));
        }
    };

    private final ResultCallback cancelCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            ShuttleCancelResponse data = (ShuttleCancelResponse) response;
            // Unlike the info check, a successful cancellation does not need a body.
            if (data != null && "SUCCESS".equalsIgnoreCase(data.getStatus())) {
                // The nested title and text are preferred, with the top-level header and text used
                // when the body is missing; for example, status SUCCESS, a null body and header
                // "Done" give showFinalCancelResult("Done", text).
                String header = data.response != null ? data.response.title : data.getHeader();
                String text = data.response != null ? data.response.text : data.getText();
                view.showFinalCancelResult(header, text);
            } else {
                // A non-SUCCESS answer goes to showCancelResult, not to showError, which is kept
                // for transport failures.
                view.showCancelResult(ShuttlePresenterSupport.title(context, data != null ? data.getHeader() : null),
                        ShuttlePresenterSupport.message(context, data != null ? data.getText() : null));
            }
        }

        @Override
        public void onFailure(Throwable error) {
            view.showError(ShuttlePresenterSupport.title(context, null), ShuttlePresenterSupport.message(context, null));
        }
    };

    public CancelPassPresenter(Context context, CancelPassView view) {
        this.context = context;
        this.view = view;
        // The service comes from the app-wide component, once per presenter.
        this.service = AppComponent.getInstance(context).getShuttleService();
    }

    public void fetchCancelPassInfo(int srn, int sprn) {
        service.fetchCancelPassInfo(new WeakReference<>(infoCallback), srn, sprn);
    }

    public void cancelPass(int srn, int sprn, String reason) {
        // The reason is forwarded as given, with srn and sprn unchanged.
        service.cancelPass(new WeakReference<>(cancelCallback), srn, sprn, reason);
    }
}
