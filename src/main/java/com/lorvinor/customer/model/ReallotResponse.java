package com.lorvinor.customer.model;

/**
 * The server's answer to a reallot request (status, header, text), read only for its arrival.
 */
public class ReallotResponse extends BasicResponse {
}
