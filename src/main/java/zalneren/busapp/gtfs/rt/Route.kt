/*
 * Holds one route record for kotlinx.serialization, mapping snake_case keys onto camelCase
 * properties.
 */
package zalneren.busapp.gtfs.rt

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The id key keeps its property name; id, routeID and routeType are non-null with no default, so
 * decoding fails when any of them is missing or null.
 */
@Serializable
data class Route(
  val id: Long,
 @SerialName("route_id") val routeID: String,
  @SerialName("agency_id") val agencyID: String?,
  @SerialName("route_short_name") val routeShortName: String?,
  @SerialName("route_long_name") val routeLongName: String?,
  @SerialName("route_desc") val routeDesc: String?,
  @SerialName("route_type") val routeType: Int,
 @SerialName("route_color")  val routeColor: String?,
  @SerialName("route_text_color") val routeTextColor: String?,
  @SerialName("route_url") val routeUrl: String?
)
