/*
 * Empty final class with no members, so it holds no state or logic.
 */
package com.lorvinor.olamoneyrest.core.dataextraction;

public final class DataExtractionMarkerB {
}
