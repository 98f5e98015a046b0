package com.lorvinor.customer.common.contract;

/** A screen shown in a host activity. */
public interface ScreenContract {
}
