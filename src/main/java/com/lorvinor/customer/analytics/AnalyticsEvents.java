/*
 * Empty class with no members, holding no events or behavior.
 */
package com.lorvinor.customer.analytics;

public class AnalyticsEvents {
}
