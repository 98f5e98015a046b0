package yoda.rearch.models;

import com.lorvinor.customer.model.BasicResponse;

/**
 * The generic server reply (status, header, text, reason) under the name these APIs declare; its
 * fields and validity check are those of BasicResponse.
 */
public class BasicResponse2 extends BasicResponse {
}
