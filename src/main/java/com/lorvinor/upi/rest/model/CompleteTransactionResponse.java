package com.lorvinor.upi.rest.model;

/**
 * Class to store the response of complete transaction
 */

public class CompleteTransactionResponse extends BaseResponse {

    public CompleteTransaction response;

    /**
     * POJO for Complete transaction
     */
    public static class CompleteTransaction {
        public CompleteUpi upi;

        /**
         * POJO for Complete UPI
         */
        public static class CompleteUpi {

            /**
             * The snake_case transaction_id is itself the JSON key; renaming it breaks parsing.
             */
            public String transaction_id, message, status;

        }
    }

}
