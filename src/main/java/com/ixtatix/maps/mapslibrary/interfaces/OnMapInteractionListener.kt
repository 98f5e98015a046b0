/*
 * Declares a member-less interface that any class can implement without adding methods.
 */
package com.ixtatix.maps.mapslibrary.interfaces

interface OnMapInteractionListener
