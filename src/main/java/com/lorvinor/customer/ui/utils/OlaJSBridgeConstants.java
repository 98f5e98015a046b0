/*
 * Declares an empty class with no members.
 */
package com.lorvinor.customer.ui.utils;

public class OlaJSBridgeConstants {
}
