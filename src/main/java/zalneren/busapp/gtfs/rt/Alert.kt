package zalneren.busapp.gtfs.rt

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import zalneren.busapp.gtfs.TimePeriod
import zalneren.busapp.gtfs.TranslatedText
import zalneren.busapp.gtfs.text

/**
 * A GTFS-RT service alert.
 */
@Serializable
data class Alert(
  @SerialName("active_period") val activePeriod: List<TimePeriod> = emptyList(),
  @SerialName("informed_entity") val regarding: List<EntitySelector> = emptyList(),
  @SerialName("header_text") val headerText: TranslatedText? = null,
  @SerialName("description_text") val descriptionText: TranslatedText? = null,
  @SerialName("url") val urlText: TranslatedText? = null,
  @SerialName("severity_level") val severityLevel: SeverityLevel = SeverityLevel.UNKNOWN_SEVERITY,
) {
  /**
   * These three return null when the field was absent from the feed.
   */
  fun header() = headerText?.text()
  fun description() = descriptionText?.text()
  fun url() = urlText?.text()

  /**
   * What an alert is about: a stop, a route, or a route at a stop.
   */
  @Serializable
  data class EntitySelector(
    @SerialName("stop_id") val stopID: String? = null,
    @SerialName("route_id") val routeID: String? = null,
  )

  /**
   * Ordered from least to most severe.
   */
  @Serializable
  enum class SeverityLevel { NONE, UNKNOWN_SEVERITY, INFO, WARNING, SEVERE }
}
