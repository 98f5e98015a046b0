/*
 * Names feedback UI events, split into CLOSE_ and CLICK_ groups, with no fields or methods.
 */
package com.lorvinor.olamoneyrest.models.enums;

public enum FeedbackEventEnum {
    CLOSE_APPSTORE_REDIRECT,
    CLOSE_IMP_OPTIONS,
    CLOSE_CALL_EMAIL,

    CLICK_GO_APPSTORE,
    CLICK_IMP_OPTIONS,
    CLICK_CALL,
    CLICK_EMAIL,
    CLICK_SHOW_LATER,
    CLICK_NEVER_SHOW
}
