/*
 * Empty final class in the tracker package; it declares no members.
 */
package com.lorvinor.tracker;

public final class TrackerConfig {
}
