package com.lorvinor.customer;

/**
 * Declares no ids. Bindable names come from InnerBrLookup in DataBinderMapperImpl.
 */
public class BR {
}
