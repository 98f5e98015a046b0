/*
 * Pairs a chosen PlanWrapper with its position, both stored as given in public fields.
 */
package com.lorvinor.olamoneyrest.core.events;

import com.lorvinor.olamoneyrest.models.PlanWrapper;

public class PlanSelectedEvent {

    public PlanWrapper plan;
    public int position;

    public PlanSelectedEvent(PlanWrapper plan, int position) {
        this.plan = plan;
        this.position = position;
    }

}
