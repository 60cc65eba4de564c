/*
 * Holds one stop's departure predictions decoded from JSON with kotlinx.serialization, where
 * SerialName maps snake_case keys onto the properties. Each departure holds origin and destination
 * stops, arrival and departure times and a status, and the times are parsed by DateSerializer.
 */
package zalneren.busapp.metlink

import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StopPredictions(
  @SerialName("farezone")
  val fareZone: String,
  val closed: Boolean,
  @SerialName("closed_message")
  val closedMessage: String? = null,
  val departures: List<Departure>
) {

  /**
   * Set outside the constructor and null by default, so toString prints null until it is assigned.
   */
  var stopCode: String? = null

  /**
   * With stopCode "5000" and three departures this gives "StopPredictions[5000,count:3]".
   */
  override fun toString(): String {
    return "StopPredictions[${stopCode},count:${departures.size}]"
  }

  @Serializable
  data class Departure(
    @SerialName("stop_id")
    val stopID: String,
    @SerialName("service_id")
    val serviceID: String,
    val direction: Direction,
    val operator: String,
    val origin: StopID,
    val destination: StopID,
    val delay: String,
    @SerialName("vehicle_id")
    val vehicleID: String?,
    val name: String,
    val arrival: StopTime,
    val departure: StopTime,
    var monitored: Boolean,
    val status: DepartureStatus?,
    @SerialName("wheelchair_accessible")
    val wheelChairAccessible: Boolean

  ) {

    // First known time: expected arrival, aimed arrival, expected departure, then aimed departure
    fun getDueDate() = arrival.expected ?: arrival.aimed ?: departure.expected ?: departure.aimed!!

    @Serializable
    enum class Direction {
      /**
       * Only these exact strings decode, and any other direction value fails decoding.
       */
      @SerialName("inbound")
      INBOUND,

      @SerialName("outbound")
      OUTBOUND
    }
  }


  @Serializable
  enum class DepartureStatus {

    @SerialName("")
    NOSTATUS,

    @SerialName("cancelled")
    CANCELLED,

    @SerialName("delayed")
    DELAYED,

    @SerialName("early")
    EARLY,

    @SerialName("ontime")
    ONTIME

  }

  @Serializable
  data class StopID(
    @SerialName("stop_id")
    val stopID: String,
    val name: String
  )


  /**
   * Both times default to null when absent, and getDueDate throws if all four times of a departure
   * are null.
   */
  @Serializable
  data class StopTime(
    @Serializable(with = DateSerializer::class)
    val aimed: Date? = null,
    @Serializable(with = DateSerializer::class)
    val expected: Date? = null,
  )
}
