/*
 * Three plain constants, unselected, selected and error, with no behavior.
 */
package com.brasanix.ola_finance.utils;

public enum PinLayoutStates {
    STATE_UNSELECTED,
    STATE_SELECTED,
    STATE_ERROR
}
