/*
 * Holds a text label and an icon string for a text-with-icon row.
 */
package com.lorvinor.olamoneyrest.models;

public class TextIconView {
  public String icon;
  public String text;

  public TextIconView(String text, Object icon){
    this.text = text;
  }
}
