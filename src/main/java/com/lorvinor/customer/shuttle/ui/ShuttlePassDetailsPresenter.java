/*
 * Fetches a shuttle pass summary for the pass details screen. fetchPassDetails sends the request
 * through the shuttle service, and the single callback hands the result to the view. A result
 * counts as good only if its status is SUCCESS, in any letter case, and it has a response body.
 * Anything else shows an error made from the result's own header and text, with generic strings in
 * place of any that are missing.
 */
package com.lorvinor.customer.shuttle.ui;

import android.content.Context;

import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.shuttle.model.ShuttlePassDetailsResponse;
import com.lorvinor.customer.shuttle.network.ShuttleService;

import java.lang.ref.WeakReference;

/**
 * The request of the pass details screen.
 */
public class ShuttlePassDetailsPresenter {

    private final Context context;
    private final ShuttlePassDetailsView view;
    private final ShuttleService service;

    // The service holds the callback weakly; this field keeps it while the presenter lives.
    private final ResultCallback detailsCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            ShuttlePassDetailsResponse data = (ShuttlePassDetailsResponse) response;
            // A result marked SUCCESS but with no body still counts as an error.
            if (data != null && "SUCCESS".equalsIgnoreCase(data.getStatus()) && data.response != null) {
                view.showPassDetails(data);
            } else {
                view.showError(ShuttlePresenterSupport.title(context, data != null ? data.getHeader() : null),
                        ShuttlePresenterSupport.message(context, data != null ? data.getText() : null));
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // A transport failure has no header or text of its own, so both generic strings are
            // shown.
            view.showError(ShuttlePresenterSupport.title(context, null), ShuttlePresenterSupport.message(context, null));
        }
    };

    public ShuttlePassDetailsPresenter(Context context, ShuttlePassDetailsView view) {
        this.context = context;
        this.view = view;
        this.service = AppComponent.getInstance(context).getShuttleService();
    }

    public void fetchPassDetails(int srn, int sprn) {
        // Each call wraps the same callback field in a new weak reference, so repeated fetches all
        // report to this presenter.
        service.fetchPassSummary(new WeakReference<>(detailsCallback), srn, sprn);
    }
}
