/*
 * Wraps the recent complaints list in a field named response.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.ComplaintBasicDetails;

import java.util.List;

public class RecentComplaintResponse {

    public List<ComplaintBasicDetails> response;
}
