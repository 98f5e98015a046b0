package com.lorvinor.customer.shuttle.model.search;

import java.util.List;

/** A shuttle route as the shuttle search lists it: its name and its stops. */
public class RouteModel {
    public String id;
    public String name;
    public List<StopModel> stops;
}
