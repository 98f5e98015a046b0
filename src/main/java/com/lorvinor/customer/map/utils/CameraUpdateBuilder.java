package com.lorvinor.customer.map.utils;

/**
 * RouteBounds.CameraUpdateBuilder under the name some screens make it by.
 */
public class CameraUpdateBuilder extends RouteBounds.CameraUpdateBuilder {
}
