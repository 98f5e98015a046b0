package com.lorvinor.olamoneyrest.interfaces;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;

import java.util.Map;

/**
 * Lets the money module interact with the host app.
 * Depending upon actions and parameters the host app will respond.
 */
public interface OlaMoneyActionHandler {

    /**
     * No parameters and no callback, so nothing comes back to the caller.
     */
    void execute(@OlaMoneyAction int action);

    void call(@OlaMoneyAction int action, Map<String, Object> params, OlaMoneyCallback callback);

    /**
     * Returns Object, so callers must cast to whatever the action yields.
     */
    Object getSessionInfo(@OlaMoneyAction int action);

    void executeOlaPay(AppCompatActivity activity, OlaMoneyCallback olaMoneyCallback);

}
