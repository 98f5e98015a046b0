/*
 * An agent id, plus for each complaint type the selectable reasons grouped by participation type.
 */
package com.lorvinor.olamoneyrest.models;

import java.util.List;
import java.util.Map;

public class ComplaintConfig {
    public String agentId;
    public Reason[] reason;

    public static class Reason{
        public String complaintType;
        public Map<String, List<String>> reasonsByParticipation;    //participation, [reasons]
    }
}
