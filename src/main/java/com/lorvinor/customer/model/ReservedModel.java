package com.lorvinor.customer.model;

/**
 * Marked final so that it can not be overridden anywhere else in the app.
 */
public final class ReservedModel {


}
