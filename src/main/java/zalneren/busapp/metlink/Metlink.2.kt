package zalneren.busapp.metlink

import zalneren.busapp.gtfs.FeedMessage
import zalneren.busapp.gtfs.Stop
import zalneren.busapp.gtfs.rt.Route
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.io.readText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

class Metlink(apiKey: String, val okHttpClient: OkHttpClient) {

  /**
   * Copies okHttpClient's configuration and adds the auth interceptor, so only requests sent
   * through this client carry the API key.
   */
  val metlinkApiClient = okHttpClient.newBuilder()
    .addInterceptor(metlinkAuth(apiKey)).build()

  var JSON_IGNORE_UNKNOWN_KEYS = true
  /**
   * Read once, during construction, so setting JSON_IGNORE_UNKNOWN_KEYS afterwards leaves this
   * parser unchanged; only a Json passed to requestFlow can differ.
   */
  private val DEFAULT_JSON = Json { ignoreUnknownKeys = JSON_IGNORE_UNKNOWN_KEYS }


  // Runs the request on the IO dispatcher; by default the body is decoded as JSON
  private inline fun <reified T> requestFlow(
    url: String,
    noinline emitter: RequestFlowEmitter<T>,
    gzip: Boolean = false,
    httpClient: OkHttpClient = this.okHttpClient,
    json: Json = DEFAULT_JSON,
    noinline converter: ((InputStream) -> T) = { json.decodeFromString<T>(InputStreamReader(it).readText()) },
  ) =
    flow(
      url.requestFlow(httpClient, gzip, emitter, converter)
    ).flowOn(
      Dispatchers.IO
    )

  /**
   * Fetched gzip-compressed from a mirror with the plain client, so no API key is sent.
   */
  fun getRoutes(emitter: RequestFlowEmitter<List<Route>>) =
    requestFlow("https://h1.transit-mirror.example/metlink/ipns/k51qzi5uqu5dim1yopj6fxfco72kpq86h23xp4pf8ayrw5angr29xyop9vk9ib/routes.json.gz", emitter,true)

  fun getStops(emitter: RequestFlowEmitter<List<Stop>>) =
    requestFlow("https://h1.transit-mirror.example/metlink/ipns/k51qzi5uqu5dim1yopj6fxfco72kpq86h23xp4pf8ayrw5angr29xyop9vk9ib/stops.json.gz", emitter,true)


  /**
   * Uses metlinkApiClient because this endpoint is called with the key, unlike the mirror
   * downloads.
   */
  fun getServiceAlerts(emitter: RequestFlowEmitter<FeedMessage>) =
    requestFlow("https://api.opendata.metlink.org.nz/v1/gtfs-rt/servicealerts",emitter, false, metlinkApiClient)

  /**
   * stopID goes into the URL through MetlinkURLs.METLINK_STOP_PREDICTIONS.
   */
  fun getStopPredictions(stopID: String, emitter: RequestFlowEmitter<StopPredications>) =
    requestFlow(MetlinkURLs.METLINK_STOP_PREDICTIONS(stopID), emitter, false, metlinkApiClient)

}
