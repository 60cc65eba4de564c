// Stand-in for the Google Maps SDK's model classes (see SupportMapFragment.kt beside it).
package com.google.android.gms.maps.model

/**
 * Unlike the SDK's LatLng, latitude isn't clamped nor longitude wrapped.
 */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)

class Marker(val position: LatLng, val title: String?) {
  var tag: Any? = null
}

class MarkerOptions {
  var position = LatLng(0.0, 0.0)
    private set
  var title: String? = null
    private set

  fun position(latLng: LatLng) = apply { position = latLng }
  fun title(title: String?) = apply { this.title = title }
}
