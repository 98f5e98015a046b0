package com.dortedex.axismerchantsdk.model;

/** The parameters of a UPI registration request; no caller sets or reads any yet. */
public class UpiRegistrationParams {
}
