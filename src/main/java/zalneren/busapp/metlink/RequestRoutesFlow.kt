/*
 * Polls one URL in an endless loop and passes each outcome as a Response of route lists to the
 * caller's emitter, which runs with the flow's collector as receiver. Each pass sends
 * LOADING_BEGIN, makes a blocking OkHttp call, then reports a FAILURE or a decoded SUCCESS. The
 * last stored ETag is sent back on later requests, and IOExceptions become FAILURE 500 while any
 * other exception ends the flow.
 */
package zalneren.busapp.metlink

import zalneren.busapp.gtfs.rt.Route
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.io.InputStreamReader
import java.util.zip.GZIPInputStream

fun requestRoutesFlow(
    url: String, emitter: suspend
        FlowCollector<Response<List<Route>>>.(Response<List<Route>>) -> Unit,
    httpClient: OkHttpClient,
    gzip: Boolean = false,
    json: Json
): Flow<Response<List<Route>>> = flow {
    // ETag of the last successful response, sent back as If-None-Match
    var currentEtag: String? = null

    // No delay sits between passes, so the polling pace rests on the emitter and collector.
    while (true) {
        log.trace("requesting $url ...")

        emitter(Response.LOADING_BEGIN.cast())

        val request = Request.Builder()
            .url(url)
            .also {
                // The first request is unconditional, because no ETag exists until a reply has
                // been decoded.
                currentEtag?.let { tag -> it.addHeader("If-None-Match", tag) }
            }.build()

        val result = runCatching {
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    emitter(Response.LOADING_END.cast())
                    var msg = response.message
                    log.dwarn("HTTP ERROR: ${response.header("Content-Type")}")
                    // Only an exact match triggers the lookup, so "application/json;
                    // charset=utf-8" keeps the plain HTTP message.
                    if (response.header("Content-Type") == "application/json") {
                        val data = Json.parseToJsonElement(response.body?.string() ?: "")
                        if (data is JsonObject) {
                            if (data.containsKey("error"))
                                // The JSON element is printed as JSON, so a string error keeps its
                                // quotes, as in "\"bad key\" Forbidden".
                                msg = "${data["error"]} $msg"
                        }
                    }
                    emitter(Response.FAILURE(response.code, msg))
                } else {
                    var stream = response.body!!.byteStream()
                    if (gzip)
                        stream = GZIPInputStream(stream)
                    stream.use {

                        val msg: List<Route> =
                            json.decodeFromString(
                                ListSerializer(Route.serializer()),
                                InputStreamReader(it).readText()
                            )
                        // The ETag is stored only after decoding succeeds, so a reply that fails
                        // to parse keeps the previous ETag.
                        currentEtag = response.header("etag")

                        emitter(Response.LOADING_END.cast())
                        emitter(
                            Response.SUCCESS(
                                msg, currentEtag,
                                response.headers.getDate("Last-Modified")
                            )
                        )
                    }
                }
            }
        }

        val error = result.exceptionOrNull()
        // This runs after every pass, so a success or an HTTP failure is followed by a second
        // LOADING_END.
        emitter(Response.LOADING_END.cast())

        if (error != null) {
            when (error) {
                is IOException -> {
                    log.error(error.message.toString(), error)
                    emitter(
                        Response.FAILURE(
                            500,
                            error.message ?: "Unknown error"
                        )
                    )
                }
                else -> {
                    log.dwarn("unknown error: ${error.message}", error)
                    // Serialization errors from decodeFromString are not IOExceptions and end the
                    // flow here.
                    throw error
                }
            }
        }
    }
}
