/*
 * Memberless interface: it groups implementers under one type and requires no methods.
 */
package com.ixtatix.maps.navigation.ui.v5.listeners

interface InstructionListener
