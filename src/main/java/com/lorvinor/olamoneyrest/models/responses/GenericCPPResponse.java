/*
 * Carries a code, a message and a command string from a generic reply.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class GenericCPPResponse {
    public String code;
    public String message;
    public String command;
}
