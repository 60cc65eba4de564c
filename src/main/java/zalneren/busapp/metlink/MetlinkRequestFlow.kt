/*
 * Turns an HTTP endpoint into an endless flow of Response values, with each loop pass bracketing
 * one request between loading markers and then emitting SUCCESS with converted data or FAILURE
 * with a code and message. The etag from a success is kept across passes and sent back as
 * If-None-Match. Exceptions other than IOException end the flow by being rethrown.
 */
package zalneren.busapp.metlink

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CancellationException
import java.util.zip.GZIPInputStream

/**
 * converter reads the body stream, which is already unzipped when gzip is true; emitter gets the
 * collector and each Response, so it decides what reaches the collector.
 */
inline fun <reified T> requestFlow(
  httpClient: OkHttpClient,
  url: String,
  crossinline converter: (InputStream) -> T,
  crossinline emitter: suspend FlowCollector<Response<T>>.(Response<T>) -> Unit,
  gzip: Boolean
): Flow<Response<T>> = flow {

  // etag of the last successful response, sent back as If-None-Match
  var etag: String? = null

  // The loop has no exit of its own and stops only when an exception is rethrown below or
  // collection ends.
  while (true) {
    log.trace("requesting $url ...")
    emitter(this, Response.LOADING_BEGIN.cast())

    val request = Request.Builder()
      .url(url)
      .also { requestBuilder ->
        etag?.also {
          requestBuilder.addHeader("If-None-Match", it)
        }
      }
      .build()

    val e = runCatching {
      httpClient.newCall(request).execute().use { response ->

        if (!response.isSuccessful) {
          emitter(this, Response.LOADING_END.cast())

          log.dwarn("HTTP ERROR: ${response.header("Content-Type")}")
          // Only an exact application/json Content-Type is parsed; an error key of "bad stop" with
          // message Not Found gives "bad stop" Not Found, with the quotes kept by the element's
          // toString.
          val msg = if (response.header("Content-Type") == "application/json") {
            val body = response.body?.string() ?: ""
            val json = Json.parseToJsonElement(body)

            if (json is JsonObject && json.containsKey("error"))
              "${json["error"]} ${response.message}"
            else response.message

          } else {
            response.message
          }
          emitter(this, Response.FAILURE(response.code, msg))

        } else {
          response.body!!.byteStream().run {
            if (gzip)
              GZIPInputStream(this)
            else this
          }.use {
            val data = converter(it)
            // The etag is set only after conversion succeeds, and a response without one clears
            // it.
            etag = response.header("etag")
            emitter(this, Response.LOADING_END.cast())
            emitter(this, Response.SUCCESS(data, etag, response.headers.getDate("Last-Modified")))
          }
        }
      }
    }.exceptionOrNull()

    // LOADING_END follows a request that an exception cut short (the branches above emit their
    // own); a cancelled or aborted collector is sent nothing more
    if (e != null && e !is CancellationException) emitter(this, Response.LOADING_END.cast())

    when (e) {
      null -> Unit

      is IOException -> {
        log.error(e.message.toString(), e)
        // IO failures become code 500, and the loop then sends the request again.
        emitter(this, Response.FAILURE(500, e.message ?: "Unknown error"))
      }

      else -> {
        log.dwarn("unknown error: ${e.message}", e)
        throw e
      }
    }
  }
}
