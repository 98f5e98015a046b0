/*
 * Carries plans grouped under string keys in a LinkedHashMap, so iteration follows insertion
 * order, plus the selected plan and its index; the map is stored by reference, not copied.
 */
package com.lorvinor.olamoneyrest.core.events;

import com.lorvinor.olamoneyrest.models.PlanWrapper;

import java.util.LinkedHashMap;
import java.util.List;

public class PlansLoadedEvent {

    public LinkedHashMap<String, List<PlanWrapper>> plansByCategory;
    public PlanWrapper selectedPlan;
    public int selectedIndex;

    public PlansLoadedEvent(LinkedHashMap<String, List<PlanWrapper>> plansByCategory, PlanWrapper selectedPlan, int selectedIndex) {
        this.plansByCategory = plansByCategory;
        this.selectedPlan = selectedPlan;
        this.selectedIndex = selectedIndex;
    }
}
