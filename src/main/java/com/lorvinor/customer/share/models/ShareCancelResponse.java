package com.lorvinor.customer.share.models;

import com.lorvinor.customer.model.StatusResponse;

/**
 * The answer to cancelling a share or fixed-route booking: its status ("SUCCESS" or another), a
 * header and a text.
 */
public class ShareCancelResponse extends StatusResponse {
}
