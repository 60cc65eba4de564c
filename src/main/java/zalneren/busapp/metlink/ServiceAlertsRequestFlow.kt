/*
 * Repeatedly fetches one URL, decodes the body as a FeedMessage, and reports each attempt to a
 * flow collector through the injected emitter. Every pass emits LOADING_BEGIN, then SUCCESS with
 * the feed or FAILURE with status and text, with LOADING_END around them. The ETag from the last
 * success is sent back as If-None-Match. IOExceptions become FAILURE(500) and the loop goes on;
 * any other Throwable is rethrown and ends it.
 */
package zalneren.busapp.metlink

import zalneren.busapp.gtfs.FeedMessage
import zalneren.busapp.metlink.Response.FAILURE
import zalneren.busapp.metlink.Response.LOADING_BEGIN
import zalneren.busapp.metlink.Response.LOADING_END
import zalneren.busapp.metlink.Response.SUCCESS
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.zip.GZIPInputStream

internal class ServiceAlertsRequestFlow(
  private val url: String,
  private val emitter: suspend (FlowCollector<Response<FeedMessage>>, Response<FeedMessage>) -> Unit,
  private val httpClient: OkHttpClient,
  private val gzip: Boolean,
  private val json: Json
) {
  suspend operator fun invoke(collector: FlowCollector<Response<FeedMessage>>): Unit {
    // Kept across passes, and only a successful response updates it, so a failed pass reuses the
    // previous tag.
    var etag: String? = null
    do {
      var error: Throwable? = null
      log.trace("requesting $url ...")
      emitter(collector, LOADING_BEGIN.cast())

      val request = Request.Builder()
        .url(url)
        .apply {
          etag?.also {
            addHeader("If-None-Match", it)
          }
        }
        .build()

      try {
        httpClient.newCall(request).execute().use { response ->
          if (response.isSuccessful.not()) {
            emitter(collector, LOADING_END.cast())
            var statusTxt = response.message
            val contentType = response.header("Content-Type")
            log.dwarn("HTTP ERROR: $contentType")

            if (contentType == "application/json") {
              //try to decode the error
              val s: String = response.body?.string() ?: ""

              val data = Json.parseToJsonElement(s)

              if (data is JsonObject && data.containsKey("error")) {
                // The element is printed with its JSON quotes, so {"error":"x"} with message "Bad
                // Request" gives "x" Bad Request, quotes included.
                statusTxt = "${data["error"]} $statusTxt"
              }
            }

            emitter(collector, FAILURE(response.code, statusTxt))
          } else {
            var ins: InputStream = response.body!!.byteStream()

            if (this.gzip) {
              // Closing ins later also closes the wrapped body stream.
              ins = GZIPInputStream(ins)
            }

            ins.use {
              val feed = json.decodeFromString(FeedMessage.serializer(), InputStreamReader(ins).readText())

              etag = response.header("etag")
              emitter(collector, LOADING_END.cast())
              val lastModified = response.headers.getDate("Last-Modified")
              emitter(collector, SUCCESS(feed, etag, lastModified))
            }
          }
        }
      } catch (t: Throwable) {
        // Caught instead of thrown at once, so LOADING_END below is emitted before the error is
        // reported or rethrown.
        error = t
      }

      emitter(collector, LOADING_END.cast())

      when (error) {
        null -> Unit
        is IOException -> {
          log.error(error.message.toString(), error)
          emitter(collector, FAILURE(500, error.message ?: "Unknown error"))
        }

        else -> {
          log.dwarn("unknown error: ${error.message}", error)
          throw error
        }
      }
    } while (true)

  }
}
