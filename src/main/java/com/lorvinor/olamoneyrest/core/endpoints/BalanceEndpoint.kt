/*
 * Declares an endpoint that adds nothing to what it inherits from EndpointKt.
 */
package com.lorvinor.olamoneyrest.core.endpoints

class BalanceEndpoint : EndpointKt()
