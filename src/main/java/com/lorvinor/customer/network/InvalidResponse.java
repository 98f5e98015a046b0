/*
 * Unchecked exception that carries a Retrofit response for whoever catches it.
 */
package com.lorvinor.customer.network;

import retrofit2.Response;

public class InvalidResponse extends RuntimeException {

    public Response response;

    public <T> InvalidResponse(Response<T> response) {
        this.response = response;
    }
}
