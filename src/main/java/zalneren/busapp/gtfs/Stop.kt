package zalneren.busapp.gtfs

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A stop from the mirror's stops list, stored in the stops table that Migration_1_2 creates.
 */
@Serializable
@Entity(tableName = TABLE_NAME_STOP, indices = [Index(value = ["code"], unique = true)])
data class Stop(
  @PrimaryKey val id: Long,
  @SerialName("stop_id") val stopID: String,
  @SerialName("stop_code") val code: String,
  @SerialName("stop_name") val name: String,
  @SerialName("stop_desc") val description: String,
  @SerialName("zone_id") val zoneID: String,
  @SerialName("stop_lat") val latitude: Double,
  @SerialName("stop_lon") val longitude: Double,
  @SerialName("location_type") val locationType: Int,
  @SerialName("parent_station") val parentStation: String,
  @SerialName("stop_url") val stopUrl: String,
  @SerialName("stop_timezone") val stopTimezone: String,
) {
  /**
   * NO_STOP has id 0, zero coordinates and empty strings everywhere.
   */
  companion object {
    /**
     * The empty stop shown while the real one loads.
     */
    val NO_STOP = Stop(0, "", "", "", "", "", 0.0, 0.0, 0, "", "", "")
  }
}
