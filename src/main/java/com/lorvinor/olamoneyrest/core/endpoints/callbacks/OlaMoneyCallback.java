/*
 * Receives the outcome of an endpoint call through onSuccess or onFailure, each with an
 * OlaResponse.
 */
package com.lorvinor.olamoneyrest.core.endpoints.callbacks;

import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

public interface OlaMoneyCallback {

    void onSuccess(OlaResponse response);

    void onFailure(OlaResponse error);
}
