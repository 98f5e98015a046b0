package com.lorvinor.olamoneyrest.models;

import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;

/*
 * Status of a network call.
 * `int which` identifies the network call that a status belongs to.
 */
public abstract class NetworkStatus {

    public int which;
    public ErrorResponse error;
    public Object data;


    /**
     * Leaves error null, so callers tell outcomes apart by subclass rather than by field checks.
     */
    public static class Success extends NetworkStatus {


        public Success(int which, Object data) {
            this.which = which;
            this.data = data;
        }
    }

    /**
     * Leaves data null.
     */
    public static class Error extends NetworkStatus {


        public Error(int which, ErrorResponse error) {
            this.which = which;
            this.error = error;
        }
    }

    /**
     * Both data and error stay null.
     */
    public static class Loading extends NetworkStatus {


        public Loading(int which) {
            this.which = which;
        }
    }

}
