/*
 * Declares no members beyond the implicit default constructor.
 */
package com.lorvinor.upi.utils;

public class Constants {
}
