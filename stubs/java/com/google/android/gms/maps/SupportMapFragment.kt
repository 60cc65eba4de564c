// Stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Google Play services
// and is not served here. It draws no map: its view lists the markers' titles, and tapping one
// calls the map's marker click listener.
package com.google.android.gms.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class SupportMapFragment : Fragment() {
  private var map: GoogleMap? = null
  private val waiting = mutableListOf<OnMapReadyCallback>()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
    map = GoogleMap(list).also { map -> waiting.forEach { it.onMapReady(map) } }
    waiting.clear()
    return ScrollView(inflater.context).apply { addView(list) }
  }

  fun getMapAsync(callback: OnMapReadyCallback) {
    map?.let { callback.onMapReady(it) } ?: waiting.add(callback)
  }
}

fun interface OnMapReadyCallback {
  fun onMapReady(map: GoogleMap)
}

class GoogleMap internal constructor(private val list: LinearLayout) {
  var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f)
    private set
  private var markerClickListener: OnMarkerClickListener? = null

  fun interface OnMarkerClickListener {
    fun onMarkerClick(marker: Marker): Boolean
  }

  fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
    markerClickListener = listener
  }

  fun moveCamera(update: CameraUpdate) {
    cameraPosition = update.position
  }

  fun clear() = list.removeAllViews()

  fun addMarker(options: MarkerOptions): Marker? {
    val marker = Marker(options.position, options.title)
    list.addView(TextView(list.context).apply {
      text = marker.title
      setPadding(24, 24, 24, 24)
      // Unlike the Maps SDK, where a listener that returns false lets the default marker behaviour
      // run (centring the camera and opening the info window), this stub ignores the returned
      // value.
      setOnClickListener { markerClickListener?.onMarkerClick(marker) }
    })
    return marker
  }
}

class CameraUpdate internal constructor(internal val position: CameraPosition)

object CameraUpdateFactory {
  fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(CameraPosition(latLng, zoom))
}
