package com.lorvinor.customer.model;

/**
 * The "location" point of a geocoding result's geometry. Nothing reads its coordinates yet, so it
 * declares no fields; Gson skips the keys it does not know.
 */
public class GoogleLocation {
}
