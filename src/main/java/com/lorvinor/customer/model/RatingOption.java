package com.lorvinor.customer.model;

/** A rating choice the track-ride rating card offers; the fragment passes it on with the stars given. */
public class RatingOption {
}
