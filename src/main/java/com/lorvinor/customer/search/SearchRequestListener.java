package com.lorvinor.customer.search;

/**
 * The search screen as seen by the search request: view states, loading, the result list and
 * message dialogs.
 */
public interface SearchRequestListener {
    void handleViewState(int viewState, Object object);

    void refreshAdapter();

    void showLoading();

    void hideLoading();

    void requestSearch();

    void showOkDialog(String header, String message, String button);
}
