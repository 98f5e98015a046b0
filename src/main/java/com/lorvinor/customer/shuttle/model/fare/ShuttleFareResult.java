package com.lorvinor.customer.shuttle.model.fare;

import com.lorvinor.annotations.Validatable;

/**
 * The answer to the shuttle fare request.
 */
public class ShuttleFareResult {

    /** The shuttle fares of the answer. */
    public static class ShuttleFare implements Validatable {

        public String fare;

        @Override
        public boolean isValid() {
            return fare != null && !fare.isEmpty();
        }
    }

    private String status;
    private ShuttleFare response;

    public String getStatus() {
        return status;
    }

    public ShuttleFare getResponse() {
        return response;
    }
}
