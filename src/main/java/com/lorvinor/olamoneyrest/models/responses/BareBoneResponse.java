/*
 * Holds a generic reply and renders all six fields as one labelled line.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class BareBoneResponse {

    public String status;
    public String message;
    public String accessToken;
    public String result;
    public String userId;
    public String verificationId;

    @Override
    public String toString() {
        // Null fields print as the word null, e.g. "Status : ok, Message : null, AccessToken :
        // null, Result : null, userId : null, VerificationId : null".
        StringBuilder sb = new StringBuilder();
        sb.append("Status : ");
        sb.append(status);
        sb.append(", Message : ");
        sb.append(message);
        sb.append(", AccessToken : ");
        sb.append(accessToken);
        sb.append(", Result : ");
        sb.append(result);
        sb.append(", userId : ");
        sb.append(userId);
        sb.append(", VerificationId : ");
        sb.append(verificationId);
        return sb.toString();
    }
}
