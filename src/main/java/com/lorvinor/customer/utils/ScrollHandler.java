package com.lorvinor.customer.utils;

/** Handles the scroll of the track-ride card list. */
public class ScrollHandler {
}
