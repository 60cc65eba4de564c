/*
 * Polls a stop-list URL in an endless loop and reports each round to the emitter as LOADING_BEGIN
 * followed by FAILURE or SUCCESS, with LOADING_END events around them. The ETag from the last
 * decoded response is sent back as If-None-Match. An IOException becomes FAILURE 500, and any
 * other exception is rethrown and ends the loop.
 */
package zalneren.busapp.metlink

import zalneren.busapp.gtfs.Stop
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.io.InputStreamReader
import java.util.zip.GZIPInputStream

suspend fun requestStops(
    collector: FlowCollector<Response<List<Stop>>>,
    url: String,
    emitter: suspend FlowCollector<Response<List<Stop>>>.(response: Response<List<Stop>>) -> Unit,
    httpClient: OkHttpClient,
    gzip: Boolean,
    json: Json
) {
    // Persists across rounds and stays null until a body decodes, so the first request is
    // unconditional.
    var etag: String? = null

    while (true) {
        log.trace("requesting $url ...")

        collector.emitter(Response.LOADING_BEGIN.cast())

        runCatching {
            val request = Request.Builder().url(url).apply {
                etag?.let {
                    addHeader("If-None-Match", it)
                }
            }.build()
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    collector.emitter(Response.LOADING_END.cast())
                    var message: String = response.message

                    //TODO check for api errors...put the logic in a new interceptor may be cleaner
                    val ct = response.header("Content-Type")
                    log.dwarn("HTTP ERROR: $ct")
                    // Only an exact match counts, so a Content-Type that carries a charset
                    // parameter skips the error extraction.
                    if (ct == "application/json") {
                        val msg = response.body?.string() ?: ""
                        val data = Json.parseToJsonElement(msg)
                        if (data is JsonObject && data.containsKey("error")) {
                            // For example, a body of {"error":"bad key"} with the message
                            // Forbidden gives "bad key" Forbidden, because the JsonElement keeps
                            // its quotes.
                            message = "${data["error"]} $message"
                        }
                    }
                    collector.emitter(Response.FAILURE(response.code, message))
                    return@runCatching
                }

                //track etag and date
                response.body!!.let { body ->
                    (if (gzip) GZIPInputStream(body.byteStream()) else body.byteStream()).use {
                        val data = json.decodeFromString(
                            ListSerializer(Stop.serializer()),
                            InputStreamReader(it).readText()
                        )

                        // Set only after decoding succeeds, so a body that fails to parse leaves
                        // the previous ETag in place.
                        etag = response.header("etag")
                        collector.emitter(Response.LOADING_END.cast())
                        collector.emitter(
                            Response.SUCCESS(
                                data,
                                etag,
                                response.headers.getDate("Last-Modified")
                            )
                        )
                    }
                }
            }
        }.also {
            collector.emitter(Response.LOADING_END.cast())
        }.onFailure {
            when (it) {
                is IOException -> {
                    log.error(it.message.toString(), it)
                    collector.emitter(Response.FAILURE(500, it.message ?: "Unknown error"))
                }

                else -> {
                    log.dwarn("unknown error: ${it.message}", it)
                    throw it
                }
            }
        }
    }
}
