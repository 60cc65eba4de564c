/*
 * Shows every known stop as a map marker and opens a stop's departures when its marker is tapped.
 * Once the map is ready, it centres on the stopCode argument's stop at STOP_ZOOM, or else on the
 * position MapModel saved. It then redraws all markers each time the shared stop list changes. The
 * camera position is saved on every pause, and the next opening falls back to it.
 */
package zalneren.busapp.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import zalneren.busapp.MainActivityInterface
import zalneren.busapp.NavGraph
import zalneren.busapp.R
import zalneren.busapp.activities.MainActivity
import zalneren.busapp.data.AppPrefs
import zalneren.busapp.models.AppModel
import zalneren.busapp.models.mapModel

/**
 * The stops on a map, centred on the stop "stopCode" when given, else where the map was left.
 * Tapping a stop opens its departures.
 */
class MapFragment : Fragment() {
  private val appModel: AppModel by activityViewModels()
  /**
   * Lazy, because mapModel needs the fragment attached to a context, which is not yet true at
   * construction.
   */
  private val model by lazy { mapModel() }
  private var map: GoogleMap? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.google_map_fragment, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    (childFragmentManager.findFragmentById(R.id.gmap) as SupportMapFragment).getMapAsync { map ->
      this.map = map
      // Each marker's tag is set to its stop code below, so the tag is read back as the code.
      // Returning true consumes the click, so the default info window and camera move do not
      // happen.
      map.setOnMarkerClickListener { marker ->
        showDepartures(marker.tag as String)
        true
      }
      // Tied to the view's lifecycle, so the stop collection ends when the view is destroyed.
      viewLifecycleOwner.lifecycleScope.launch {
        val stop = arguments?.getString(NavGraph.args.stop_code)?.let { appModel.getStopByCode(it) }
        // Read once, so later saves do not move the camera.
        val saved = model.mapPrefs.first().location
        map.moveCamera(
          if (stop != null) CameraUpdateFactory.newLatLngZoom(LatLng(stop.latitude, stop.longitude), STOP_ZOOM)
          else CameraUpdateFactory.newLatLngZoom(LatLng(saved.lat, saved.lng), saved.zoom)
        )
        // Each new list clears the map and adds one marker per stop.
        appModel.stops.collect { stops ->
          map.clear()
          stops.forEach {
            map.addMarker(MarkerOptions().position(LatLng(it.latitude, it.longitude)).title(it.name))?.tag = it.code
          }
        }
      }
    }
  }

  /**
   * Inside MainActivity the activity handles the code; otherwise a new MainActivity is started
   * with the code in the "code" extra that its showStopOf reads.
   */
  private fun showDepartures(code: String) {
    (activity as? MainActivityInterface)?.addToHistoryAndShowDepartures(code)
      ?: startActivity(Intent(requireContext(), MainActivity::class.java).putExtra("code", code))
  }

  override fun onPause() {
    super.onPause()
    // Null until the map is ready; in that case nothing is saved.
    map?.cameraPosition?.let {
      model.saveLocation(AppPrefs.MapPrefs.MapLocation(it.target.latitude, it.target.longitude, it.zoom))
    }
  }

  companion object {
    const val STOP_ZOOM = 17f
  }
}
