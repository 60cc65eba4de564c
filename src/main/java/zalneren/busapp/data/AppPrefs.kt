/*
 * Defines the settings tree that the app stores, with map preferences nested under a root. Each
 * level has a DEFAULT companion value built from the DEFAULT of the level below, so
 * AppPrefs.DEFAULT is one complete starting value.
 */
package zalneren.busapp.data

import kotlinx.serialization.Serializable

@Serializable
data class AppPrefs(
  val mapPrefs: MapPrefs
) {
  @Serializable
  data class MapPrefs(
    val location: MapLocation,
    val gpsEnabled: Boolean,
    val locationEnabled: Boolean
  ) {
    /**
     * The location of the map view
     */
    @Serializable
    data class MapLocation(
      val lat: Double,
      val lng: Double,
      val zoom: Float
    ) {
      companion object {
        /**
         * Latitude and longitude in degrees, with zoom set to 0f.
         */
        val DEFAULT = MapLocation(-41.29099483152777, 174.7780870646222, 0f)
      }
    }

    companion object {
      /**
       * Both GPS and location switches start off.
       */
      val DEFAULT = MapPrefs(
        location = MapLocation.DEFAULT,
        gpsEnabled = false,
        locationEnabled = false
      )
    }
  }

  companion object {
    val DEFAULT = AppPrefs(MapPrefs.DEFAULT)
  }
}
