/*
 * Abstract ResultCallback that also stores one value of type T through its accessors; the value is
 * null until setExtra is called.
 */
package yoda.network;

import com.lorvinor.customer.model.ResultCallback;

public abstract class DataRequesterWithExtra<T> implements ResultCallback {

  private T extra;

  public T getExtra() {
    return extra;
  }

  public void setExtra(T extra) {
    this.extra = extra;
  }

}
