/*
 * Checked exception that carries a short error code and builds its message from that code once, at
 * construction.
 */
package com.calbedor.upi.transport.model;

public class OliveUpiException extends Exception {
    public String errorCode;

    public OliveUpiException(String errorCode) {
        // The message is fixed here, so a later setErrorCode changes the code but not getMessage.
        super(getExceptionMessage(errorCode));
        this.errorCode = errorCode;

    }

    /**
     * Maps known codes to text, for example "TCF" gives "Trust Creation Failed", and any other
     * code gives "Not defined". A null code makes the String switch throw NullPointerException.
     */
    public static String getExceptionMessage(String errorCode){
        String message = "Not defined";
        switch (errorCode) {
            case "CLSD":
                message = "CL Service Disconnected";
                break;
            case "TNL":
                message = "Common Lib Token not loaded";
                break;
            case "KXNL":
                message = "XML Key not loaded";
                break;
            case "DDNF":
                message = "Device Details not found";
                break;
            case "CCF":
                message = "Required Credentials could not be loaded";
                break;
            case "TCF":
                message = "Trust Creation Failed";
        }
        return message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
