/*
 * Plain text content for a soft-block prompt: a message, a header, two call-to-action labels with
 * their actions, and a URL.
 */
package com.lorvinor.olamoneyrest.models;

public class SoftBlockConfig {
    public String message;
    public String cta1Text;
    public String cta1Action;
    public String cta2Text;
    public String cta2Action;
    public String header;
    public String texActionUrl;
}
