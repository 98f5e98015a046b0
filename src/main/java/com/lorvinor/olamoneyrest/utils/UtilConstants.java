/*
 * Final class with no members, so it currently holds no constants.
 */
package com.lorvinor.olamoneyrest.utils;

public final class UtilConstants {
}
