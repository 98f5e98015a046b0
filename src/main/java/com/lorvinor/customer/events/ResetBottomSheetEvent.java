package com.lorvinor.customer.events;

/**
 * Posted on the event bus to bring the booking screen's bottom sheet back to its first state. Has
 * no fields: only the event's type carries meaning to subscribers.
 */
public class ResetBottomSheetEvent {
}
