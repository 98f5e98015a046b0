package com.lorvinor.customer.model;

/**
 * The card a category shows under the category list; cardData is its content, absent when there is no card.
 */
public class CategoryCard {

    public String cardData;
}
