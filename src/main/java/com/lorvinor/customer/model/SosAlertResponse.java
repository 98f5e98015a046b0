package com.lorvinor.customer.model;

/**
 * Body of the SOS alert and SOS request calls. The screens act on success or failure only and read
 * no field of it.
 */
public class SosAlertResponse {
}
