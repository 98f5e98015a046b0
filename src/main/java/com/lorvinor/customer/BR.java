package com.lorvinor.customer;

/**
 * Declares no ids. Bindable names come from InnerBrLookup in DataBinderMapperImpl.
 */
public class BR {
  /** The id a binding is notified with when the whole object changed. */
  public static final int _all = 0;
}
