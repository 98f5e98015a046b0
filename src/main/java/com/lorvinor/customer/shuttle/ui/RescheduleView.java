package com.lorvinor.customer.shuttle.ui;

import com.lorvinor.customer.shuttle.model.ScheduleResponse;

/**
 * The reschedule screen of a shuttle pass as its presenter sees it.
 */
public interface RescheduleView {

    void onScheduleLoaded(ScheduleResponse scheduleResponse);

    void onRescheduleSuccess(String title, String msg);

    void onRescheduleError(String title, String message, boolean isBlocking);

    void showMessage(String title, String message);
}
