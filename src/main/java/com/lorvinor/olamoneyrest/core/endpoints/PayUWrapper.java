package com.lorvinor.olamoneyrest.core.endpoints;

/**
 * Declares no members, so instances carry no state or behaviour.
 */
public class PayUWrapper {
}
