/*
 * Response holder that counts as valid whenever a status value is present, whatever that value is.
 */
package com.lorvinor.customer.model;

import com.lorvinor.annotations.Validatable;

public class MailInvoiceResponse implements Validatable {

    private  String status;

    public String getStatus() {
        return status;
    }

    @Override
    public boolean isValid() {
        return getStatus() != null;
    }

}
