/*
 * Wraps Metlink HTTP endpoints as flows. Each public getter picks a URL, whether the body is
 * gzipped, and which client to use, then hands off to the package-level requestFlow on the IO
 * dispatcher. Route and stop lists come from the mirror through the plain client. Service alerts
 * and stop predictions go through a derived client whose interceptor adds the API key and a JSON
 * accept header.
 */
package zalneren.busapp.metlink

import zalneren.busapp.gtfs.FeedMessage
import zalneren.busapp.gtfs.Stop
import zalneren.busapp.gtfs.rt.Route
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.io.readText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * Published so that public inline code can reach this internal logger; it falls back to NoOpLog
 * when LogConfig returns null.
 */
@PublishedApi
internal val log: DBLog = LogConfig.GET_LOG(Metlink::class.qualifiedName!!) ?: NoOpLog

internal fun metlinkAuth(apiKey: String) = Interceptor { chain ->
    chain.proceed(
        chain.request().newBuilder()
            .addHeader("accept", "application/json")
            .addHeader("x-api-key", apiKey)
            .build()
    )
}

class Metlink(apiKey: String, val okHttpClient: OkHttpClient) {

  /**
   * newBuilder derives from the base client, so only requests made through this copy carry the key
   * header.
   */
  val metlinkApiClient = okHttpClient.newBuilder()
    .addInterceptor(metlinkAuth(apiKey)).build()

  var JSON_IGNORE_UNKNOWN_KEYS = true
  /**
   * Built on first use, so it takes the JSON_IGNORE_UNKNOWN_KEYS set after construction; only a
   * Json passed to requestFlow can differ.
   */
  private val DEFAULT_JSON by lazy { Json { ignoreUnknownKeys = JSON_IGNORE_UNKNOWN_KEYS } }


  // Runs the request on the IO dispatcher; by default the body is decoded as JSON
  private inline fun <reified T> requestFlow(
    url: String,
    noinline emitter: RequestFlowEmitter<T>,
    gzip: Boolean = false,
    httpClient: OkHttpClient = this.okHttpClient,
    json: Json = DEFAULT_JSON,
    noinline converter: ((InputStream) -> T) = { json.decodeFromString<T>(InputStreamReader(it).readText()) },
  ) =
    zalneren.busapp.metlink.requestFlow(httpClient, url, converter, emitter, gzip).flowOn(
      Dispatchers.IO
    )

  /**
   * Mirror files are gzipped, hence gzip = true, and they go through the base client without the
   * key header.
   */
  fun getRoutes(emitter: RequestFlowEmitter<List<Route>>) =
    requestFlow(MetlinkURLs.MIRROR + "/routes.json.gz", emitter,true)

  fun getStops(emitter: RequestFlowEmitter<List<Stop>>) =
    requestFlow(MetlinkURLs.MIRROR + "/stops.json.gz", emitter,true)


  /**
   * Uses the keyed client, so the request carries x-api-key.
   */
  fun getServiceAlerts(emitter: RequestFlowEmitter<FeedMessage>) =
    requestFlow(MetlinkURLs.API + "/gtfs-rt/servicealerts",emitter, false, metlinkApiClient)

  fun getStopPredictions(stopID: String, emitter: RequestFlowEmitter<StopPredictions>) =
    requestFlow(MetlinkURLs.METLINK_STOP_PREDICTIONS(stopID), emitter, false, metlinkApiClient)

}
