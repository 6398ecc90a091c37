/*
 * Holds a map camera target as a point, zoom level and speed, written to and read from a Parcel so
 * it can travel through Android bundles.
 */
package com.evritec.osmandcompose

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.osmdroid.util.GeoPoint

@Parcelize
data class CameraProperty(
    var geoPoint: GeoPoint = GeoPoint(0.0, 0.0),
    var zoom: Double = 5.0,
    var speed: Long = 1000L
) : Parcelable
