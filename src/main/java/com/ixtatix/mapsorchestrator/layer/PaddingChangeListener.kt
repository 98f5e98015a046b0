/*
 * Marker interface with no members; OLayer implements it so PaddingControl can hold the layer.
 */
package com.ixtatix.mapsorchestrator.layer

interface PaddingChangeListener
