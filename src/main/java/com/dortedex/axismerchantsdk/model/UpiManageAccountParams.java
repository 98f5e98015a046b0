/*
 * Subclass with no members of its own; it inherits every field and method of UpiRegistrationParams
 * unchanged.
 */
package com.dortedex.axismerchantsdk.model;

public class UpiManageAccountParams extends UpiRegistrationParams {
}
