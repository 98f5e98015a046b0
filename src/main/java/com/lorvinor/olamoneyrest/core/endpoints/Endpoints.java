/*
 * Declares a public final class that has no members.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

public final class Endpoints {
}
