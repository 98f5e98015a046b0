/*
 * Adds nothing to OMapElementOption; OPolyline passes a new instance to its base.
 */
package com.ixtatix.mapsorchestrator.layer.models.polyline

import com.ixtatix.mapsorchestrator.layer.models.OMapElementOption

class PolylineOptions : OMapElementOption() {
}
