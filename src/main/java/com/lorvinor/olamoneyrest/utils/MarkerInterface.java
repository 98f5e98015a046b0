/*
 * An empty interface with no methods, which classes can implement as a type tag.
 */
package com.lorvinor.olamoneyrest.utils;

public interface MarkerInterface {
}
