package com.lorvinor.customer.model;

/** Posted on the event bus to show or hide the content of the screen under an overlay. */
public class ParentVisibilityEvent {
    public boolean canShowParent;
}
