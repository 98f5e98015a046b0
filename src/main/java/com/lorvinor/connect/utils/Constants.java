/*
 * Declares an empty class with no constants or other members.
 */
package com.lorvinor.connect.utils;

public class Constants {
}
