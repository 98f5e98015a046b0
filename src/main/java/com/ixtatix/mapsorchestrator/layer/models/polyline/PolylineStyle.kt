/*
 * Abstract type with no members; OPolyline's style getter always returns null for it.
 */
package com.ixtatix.mapsorchestrator.layer.models.polyline

abstract class PolylineStyle
