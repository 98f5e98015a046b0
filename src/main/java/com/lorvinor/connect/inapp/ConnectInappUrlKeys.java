package com.lorvinor.connect.inapp;

/**
 * Holds no members and offers nothing to call.
 */
public class ConnectInappUrlKeys {
}
