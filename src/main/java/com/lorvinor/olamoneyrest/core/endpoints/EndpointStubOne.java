/*
 * Declares an empty final class in the endpoints package, with no members.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

public final class EndpointStubOne {
}
