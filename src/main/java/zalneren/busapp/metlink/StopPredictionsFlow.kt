/*
 * Builds a cold flow that repeatedly fetches stop predictions from one URL with OkHttp and hands
 * each outcome to the caller's emitter rather than emitting directly. Each pass emits
 * LOADING_BEGIN, then LOADING_END followed by either SUCCESS with the decoded StopPredictions or
 * FAILURE with a status code and message. The body is gunzipped first when gzip is set. The etag
 * from the last success carries over to the next request as If-None-Match.
 */
package zalneren.busapp.metlink

import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.CancellationException
import java.util.zip.GZIPInputStream
import kotlin.io.use
import kotlin.io.readText
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import okhttp3.OkHttpClient
import okhttp3.Request

fun requestStopPredictions(url: String,
                           emitter: suspend FlowCollector<Response<StopPredictions>>.(Response<StopPredictions>) -> Unit,
                           httpClient: OkHttpClient,
                           gzip: Boolean,
                           json: Json

): Flow<Response<StopPredictions>> {

    return flow<Response<StopPredictions>> {

        // Lives outside the loop so one pass's etag is sent on the next request.
        var etag: String? = null
        // Only ends when an error is rethrown below or collection stops.
        while (true) {
            log.trace("requesting $url ...")
            emitter(Response.LOADING_BEGIN.cast())

            val request = Request.Builder()
                .url(url)
                .also { builder ->
                    etag?.let { tag ->
                        builder.addHeader("If-None-Match", tag)
                    }
                }
                .build()

            // Catches any throwable from the call, decoding or emitter, so the handling below can
            // choose between turning it into FAILURE and rethrowing it.
            val error = runCatching {
                val response = httpClient.newCall(request).execute()

                response.use {
                    if (response.isSuccessful) {
                        response.body!!.let { body ->
                            var inputStream = body.byteStream()

                            if (gzip) {
                                inputStream = GZIPInputStream(inputStream)
                            }
                            // the stream stays open until the result has been emitted
                            inputStream.use { stream ->
                                val data = json.decodeFromString(
                                    StopPredictions.serializer(),
                                    InputStreamReader(stream).readText()
                                )

                                // Set only after decoding succeeds. A response without an etag
                                // header resets it to null, so the next request omits
                                // If-None-Match.
                                etag = response.header("etag")
                                emitter(Response.LOADING_END.cast())
                                emitter(Response.SUCCESS(data,
                                    etag,
                                    response.headers.getDate("Last-Modified")))
                            }
                        }
                    } else {
                        // Also reached for 304, since isSuccessful covers only 200 to 299.
                        emitter(Response.LOADING_END.cast())

                        var msg = response.message

                        // get extra error message from a json error body
                        var contentType = response.header("Content-Type")
                        log.dwarn("HTTP ERROR: ${contentType}")
                        // Only an exact header value matches.
                        if (contentType == "application/json") {
                            val text = response.body?.string().orEmpty()
                            val json = Json.parseToJsonElement(text)
                            if (json is JsonObject && json.containsKey("error"))
                                // The element's toString is used, so error "bad stop" with message
                                // "Bad Request" gives "\"bad stop\" Bad Request".
                                msg = "${json["error"]} $msg"
                        }
                        emitter(Response.FAILURE(response.code, msg))
                    }
                }
            }.exceptionOrNull()

            // Emitted when an exception skipped the emits inside, unless the collector was
            // cancelled or stopped.
            if (error != null && error !is CancellationException) emitter(Response.LOADING_END.cast())

            if (error != null) {
                when (error) {
                    is IOException -> {
                        log.error(error.message.toString(), error)
                        // I/O failures have no HTTP status, so they are reported as 500.
                        emitter(Response.FAILURE(500, error.message ?: "Unknown error"))
                    }
                    else -> {
                        // Cancellation is not an IOException, so it lands here and is rethrown,
                        // stopping the flow.
                        log.dwarn("unknown error: ${error.message}", error)
                        throw error
                    }
                }
            }
        }
    }
}
