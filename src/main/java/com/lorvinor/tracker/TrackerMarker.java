/*
 * Empty final class with no members, usable only as a type.
 */
package com.lorvinor.tracker;

public final class TrackerMarker {
}
