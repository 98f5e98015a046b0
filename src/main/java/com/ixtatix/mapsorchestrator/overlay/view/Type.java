/*
 * Enumerates two view kinds, CAB and PIN, with no extra data.
 */
package com.ixtatix.mapsorchestrator.overlay.view;

public enum Type{
        CAB, PIN
    }
