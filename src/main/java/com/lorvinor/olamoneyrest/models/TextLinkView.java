/*
 * A text item that links either to a URL string or to a NetworkAction, with an optional icon read
 * from img_url and a map of string attributes.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class TextLinkView {
  @SerializedName("img_url")
  public String icon;

  public String text;

  public String link;

  public NetworkAction action;

  public HashMap<String, String> attr;

  public TextLinkView(String text, String link){
    this.text = text;
    this.link = link;
  }

  /**
   * Sets only action and leaves link null; the other constructor does the reverse.
   */
  public TextLinkView(String text, NetworkAction action){
    this.text = text;
    this.action = action;
  }
}
