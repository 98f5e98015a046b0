/*
 * Screen side of cancel-pass: info, final or non-final cancel results, and errors that keep or
 * close the screen.
 */
package com.lorvinor.customer.shuttle.ui;

import com.lorvinor.customer.shuttle.model.CancelPassResponse;

/**
 * The cancel-pass screen as its presenter sees it.
 */
public interface CancelPassView {

    void showCancelPassInfo(CancelPassResponse cancelPassInfoResponse);

    void showCancelResult(String header, String message);

    void showFinalCancelResult(String header, String message);

    void showError(String title, String message);

    void showErrorAndExit(String title, String message);
}
