/*
 * Final class with no declared members, so it holds no state and has no behaviour.
 */
package com.lorvinor.networkinterface.model;

final public class NetworkModelMarker {
}
