package zalneren.busapp.metlink

/**
 * Addresses of the Metlink open-data API, its file mirror and its web pages. The API's and the
 * mirror's base addresses can be pointed elsewhere with the system properties metlink.api and
 * metlink.mirror, read on every call.
 */
object MetlinkURLs {
  /**
   * Read on every access, so setting metlink.api at runtime affects the next request.
   */
  val API: String
    get() = System.getProperty("metlink.api") ?: "https://api.opendata.metlink.org.nz/v1"

  val MIRROR: String
    get() = System.getProperty("metlink.mirror")
      ?: "https://h1.transit-mirror.example/metlink/ipns/k51qzi5uqu5dim1yopj6fxfco72kpq86h23xp4pf8ayrw5angr29xyop9vk9ib"

  fun METLINK_STOP_PREDICTIONS(stopID: String) = "$API/stop-predictions?stop_id=$stopID"

  fun serviceAtStopURL(serviceID: String, stopID: String) =
    "https://www.metlink.org.nz/timetables/bus/$serviceID/inbound/stop/$stopID"

  /**
   * Takes a stop code, while the API calls take a stop id.
   */
  fun timetableURL(stopCode: String) = "https://www.metlink.org.nz/stop/$stopCode"
}

/**
 * Called with each response of a request flow, in the flow's collector: it decides what to emit
 * and how long to wait before the next request.
 */
typealias RequestFlowEmitter<T> = suspend kotlinx.coroutines.flow.FlowCollector<Response<T>>.(Response<T>) -> Unit
