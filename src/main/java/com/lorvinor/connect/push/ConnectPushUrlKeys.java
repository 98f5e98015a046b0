/*
 * Declares an empty public class with no members.
 */
package com.lorvinor.connect.push;

public class ConnectPushUrlKeys {
}
