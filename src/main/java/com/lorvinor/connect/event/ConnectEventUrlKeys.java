package com.lorvinor.connect.event;

/**
 * Holds no members and offers nothing to call.
 */
public class ConnectEventUrlKeys {
}
