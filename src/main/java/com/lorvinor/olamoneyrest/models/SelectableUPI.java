/*
 * Holds one UPI id together with a flag that marks whether it is currently selected.
 */
package com.lorvinor.olamoneyrest.models;

public class SelectableUPI {
  public String upiId;
  public boolean selected;

  public SelectableUPI(String id, boolean selected){
    this.upiId = id;
    this.selected = selected;
  }
}
