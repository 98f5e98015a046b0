/*
 * Lists three cancel-reason modes, named by allotment stage.
 */
package com.lorvinor.customer.model.trackride;

public enum CancelReasonMode {
    POST_ALLOTMENT,
    PRE_ALLOTMENT,
    SOFT_ALLOTMENT
}
