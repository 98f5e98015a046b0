/*
 * Three icon size constants: SMALL, MEDIUM, LARGE.
 */
package com.lorvinor.paymentsreact.constants;

public enum IconTypes {
    SMALL,
    MEDIUM,
    LARGE
}
