/*
 * Empty final class with no members, so it cannot be subclassed.
 */
package com.lorvinor.olamoneyrest.core.activities;

public final class UnusedMarker {

}
