package com.lorvinor.customer.category;

/**
 * Drives the categories of the booking screen.
 */
public class CategoryController {
}
