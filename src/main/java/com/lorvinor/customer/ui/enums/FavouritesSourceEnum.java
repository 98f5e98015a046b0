/*
 * Three constants naming a favourites source, with ordinals in declaration order and None at 0.
 */
package com.lorvinor.customer.ui.enums;

public enum FavouritesSourceEnum {
    None,
    SearchPage,
    SearchBar
}
