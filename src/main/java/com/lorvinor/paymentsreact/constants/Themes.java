/*
 * Two theme constants: TRANSPARENT and WHITE.
 */
package com.lorvinor.paymentsreact.constants;

public enum Themes {
    TRANSPARENT,
    WHITE
}
