package com.brasanix.finance;

/**
 * Compile-time constants, so they are compiled into every class that reads them; a changed value
 * needs those classes rebuilt.
 */
public class BR {
  public static final int brIdFirst = 0;

  public static final int brIdSecond = 13;

  public static final int brIdThird = 28;

  public static final int brIdFourth = 39;

  // The ids the bindings use; DataBinderMapperImpl's BR lookup names them in this order.
  public static final int _all = 0;

  public static final int data = 1;

  public static final int loading = 2;

  public static final int viewModel = 3;
}
