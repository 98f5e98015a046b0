package com.lorvinor.customer.model;

/**
 * How the demand queue (retry) screen offers to leave: the default cancel button, or a cross.
 */
public enum DqScreenButtons {
    DEFAULT_BUTTON, CROSS_BUTTON
}
