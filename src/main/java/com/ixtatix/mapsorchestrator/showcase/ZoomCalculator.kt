/*
 * Computes the largest whole zoom level at which a LatLngBounds fits inside 80% of the visible map
 * width and height, capped at zoomMax. Each axis yields a zoom of its own, and the smaller one
 * wins.
 */
package com.ixtatix.mapsorchestrator.showcase

import android.graphics.Point
import com.google.android.m4b.maps.model.LatLngBounds
import com.ixtatix.mapsorchestrator.layer.models.camera.CameraViewport
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

private const val tileSize = 256
private const val right = 0.8
private const val bottom = 0.8

fun fitZoom(zoomMax: Double, mapVisibleRect: CameraViewport, bounds: LatLngBounds): Double {
    val width = (mapVisibleRect.rightInset - mapVisibleRect.left) * right
    val height = (mapVisibleRect.bottomInset - mapVisibleRect.top) * bottom
    val size = Point(width.roundToInt(), height.roundToInt())
    val tileSizeP = Point(tileSize, tileSize)
    // The latitude span is measured in Mercator units and divided by PI to give the share of the
    // projected height that the bounds cover.
    val latZoom = zoomForSize(
        size.y,
        tileSizeP.y,
        (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / Math.PI
    )
    // A negative longitude span means the bounds cross the antimeridian, so 360 is added; for
    // example, 170 to -170 gives -340 + 360 = 20 degrees, a factor of 20/360.
    val lngZoom = zoomForSize(
        size.x, tileSizeP.x,
        (bounds.northeast.longitude - bounds.southwest.longitude).let { if (it < 0) it + 360 else it } / 360
    )

    return min(min(latZoom, lngZoom), zoomMax)
}

private fun mercatorY(lat: Double): Double {
    val radLat = Math.PI * lat / 180
    val sinLat = sin(radLat)

    // The log term is clamped to [-PI, PI] before halving, so latitudes near the poles still give
    // a finite value.
    return max(min(ln((1 + sinLat) / (1 - sinLat)) / 2, Math.PI), -Math.PI) / 2
}

/**
 * Computes floor(log2(vpSize / tileSize / factor)); for example, 1024 px, tile 256 and factor 0.25
 * give 16 and zoom 4. A zero span makes the quotient infinite, so zoomMax wins in fitZoom.
 */
private fun zoomForSize(vpSize: Int, tileSize: Int, factor: Double): Double =
    kotlin.math.floor(
        ln(vpSize.toDouble() / tileSize / factor) / ln(2.0)
    )
