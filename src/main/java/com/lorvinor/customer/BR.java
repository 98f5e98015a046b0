package com.lorvinor.customer;

/**
 * Declares only _all. The other bindable ids are the numbers the bindings use; their names come
 * from InnerBrLookup in DataBinderMapperImpl.
 */
public class BR {
  /** The id a binding is notified with when the whole object changed. */
  public static final int _all = 0;
}
