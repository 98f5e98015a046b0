/*
 * Endpoint subclass that declares no calls of its own beyond what EndpointKt provides.
 */
package com.lorvinor.olamoneyrest.core.endpoints

class RemitEndpoint : EndpointKt() {

    companion object
}
