package com.lorvinor.customer.model;

import com.lorvinor.customer.booking.model.BaseCategory;

/**
 * A rate card page: the category and its car model details in the city.
 */
public class CategoryDetails {

    public BaseCategory baseCategoryInfo;

    public CityBaseCarModelDetailsResponse cityBaseCarModelDetailsResponse;
}
