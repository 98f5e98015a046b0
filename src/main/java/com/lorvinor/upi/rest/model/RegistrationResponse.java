package com.lorvinor.upi.rest.model;

/**
 * class to store response from REST call on registration.
 */
public class RegistrationResponse {



}
