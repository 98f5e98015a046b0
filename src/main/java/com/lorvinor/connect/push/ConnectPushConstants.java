/*
 * Declares an empty final class with no members.
 */
package com.lorvinor.connect.push;

public final class ConnectPushConstants {
}
