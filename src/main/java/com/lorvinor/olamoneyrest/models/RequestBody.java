/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.lorvinor.olamoneyrest.models;

@SuppressWarnings("unused")
public class RequestBody {
}
