/*
 * Approximates a circle as a polygon of numberOfSides vertices around a center, converting the
 * kilometre radius to degrees separately for latitude and longitude.
 */
package com.ixtatix.maps.mapslibrary.utils

import com.mapbox.mapboxsdk.geometry.LatLng
import kotlin.math.cos
import kotlin.math.sin

class PointGenerator {

    fun generateCircle(
        centerCoordinates: LatLng,
        radiusInKilometers: Double,
        numberOfSides: Int
    ): ArrayList<LatLng> {
        //* Number of sides you want in your circle. For example, use 6 for hexagon.
        val sidesCount = numberOfSides;


        val points = ArrayList<LatLng>()


        // One degree of longitude is about 111.319 km times cos(latitude); at 60° that is 0.5, so
        // 1 km spans about 0.018° of longitude but 1/110.574 ≈ 0.009° of latitude.
        val longitudeRadiusKm =
            radiusInKilometers / (111.319 * cos(centerCoordinates.latitude * Math.PI / 180))
        val latitudeRadiusKm = radiusInKilometers / 110.574


        val angleOverSides = (2 * Math.PI) / sidesCount


        // Vertices run counterclockwise from due east, and the first is not repeated at the end;
        // with zero or fewer sides the list comes back empty.
        for (i in 0 until sidesCount) {
            val angle = i * angleOverSides
            val xKm = cos(angle) * longitudeRadiusKm
            val yKm = sin(angle) * latitudeRadiusKm


            points.add(LatLng(centerCoordinates.latitude + yKm, centerCoordinates.longitude + xKm))
        }

        return points

    }


}
