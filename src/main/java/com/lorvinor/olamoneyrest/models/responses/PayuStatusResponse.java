/*
 * PayU payment status reply with the next network action, any interruptions and a message.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.Interruption;
import com.lorvinor.olamoneyrest.models.NetworkAction;

public class PayuStatusResponse {
    public String status;
    public NetworkAction nextAction;
    public Interruption[] interruptions;
    public String message;
}
