/*
 * Declares a class with no fields, methods or constructors.
 */
package com.ixtatix.mapsorchestrator.overlay.util;

public class Util {
}
