// Stand-in for the Metlink open-data API and its file mirror, which can't be reached here: a
// MockWebServer on a free localhost port serving the small Wellington-like data set in
// stubs/metlink/data. start() points the app's address setting (metlink.api, metlink.mirror) at it.
package zalneren.busapp.stub

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.ByteArrayOutputStream
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.zip.GZIPOutputStream

class MetlinkStubServer : Dispatcher() {
  val server = MockWebServer()

  private val stops = data("stops.json").jsonArray().associateBy { it.string("stop_id") }
  private val timetable = data("timetable.json").jsonArray()
  private val files = listOf("routes.json", "stops.json").associateWith { gzip(data(it).toByteArray()) }

  fun start(port: Int = 0) = apply {
    server.dispatcher = this
    server.start(port)
    System.setProperty("metlink.api", server.url("/v1").toString())
    System.setProperty("metlink.mirror", server.url("/mirror").toString())
  }

  fun stop() = server.shutdown()

  override fun dispatch(request: RecordedRequest): MockResponse {
    val path = request.requestUrl!!.encodedPath
    return when {
      path.startsWith("/mirror/") && path.removePrefix("/mirror/").removeSuffix(".gz") in files -> {
        val bytes = files.getValue(path.removePrefix("/mirror/").removeSuffix(".gz"))
        val etag = "\"${bytes.contentHashCode()}\""
        if (request.getHeader("If-None-Match") == etag) MockResponse().setResponseCode(304).setHeader("ETag", etag)
        else MockResponse().setHeader("ETag", etag).setBody(Buffer().write(bytes))
      }
      // Only checks that x-api-key is present and non-empty, so any key passes, whereas the real
      // Metlink API rejects a key it does not know.
      path == "/v1/gtfs-rt/servicealerts" ->
        if (request.getHeader("x-api-key").isNullOrEmpty()) error(401, "Missing API key")
        else json(buildJsonObject {
          putJsonObject("header") {
            put("timestamp", System.currentTimeMillis() / 1000)
            put("gtfs_realtime_version", "2.0")
            put("incrementality", 0)
          }
          put("entity", data("alerts.json").jsonArray())
        })
      // Answers without looking at x-api-key at all, unlike the real Metlink API, which requires
      // the key on its requests.
      path == "/v1/stop-predictions" -> {
        val stopID = request.requestUrl!!.queryParameter("stop_id")
        stops[stopID ?: ""]?.let { json(predictions(it.jsonObject)) } ?: error(404, "Stop $stopID not found")
      }
      else -> error(404, "No such address $path")
    }
  }

  /**
   * The next ten departures from the timetable for now in the NZ zone: every third one after the
   * first runs two minutes late, the third is cancelled, and the fourth is not monitored.
   */
  private fun predictions(stop: JsonObject): JsonObject {
    val now = ZonedDateTime.now(NZ)
    val stopID = stop.string("stop_id")
    val times = timetable.filter { it.string("stop_id") == stopID }.flatMap { entry ->
      (0L..2L).map { now.toLocalDate().plusDays(it) }
        .filter { it.dayOfWeek.value.toString() in entry.string("days") }
        .flatMap { date ->
          generateSequence(LocalTime.parse(entry.string("first"))) { it.plusMinutes(entry.int("every").toLong()) }
            .takeWhile { it <= LocalTime.parse(entry.string("last")) && it >= LocalTime.parse(entry.string("first")) }
            .map { date.atTime(it).atZone(NZ) to entry }
        }
    }.filter { it.first >= now.minusMinutes(1) }.sortedBy { it.first }.take(10)

    return buildJsonObject {
      put("farezone", stop.string("zone_id"))
      put("closed", false)
      put("departures", buildJsonArray {
        times.forEachIndexed { i, (aimed, entry) ->
          val late = i % 3 == 1
          val cancelled = i == 2
          val expected = if (late) aimed.plusMinutes(2) else aimed
          val times = buildJsonObject {
            put("aimed", FORMAT.format(aimed))
            if (!cancelled) put("expected", FORMAT.format(expected))
          }
          add(buildJsonObject {
            put("stop_id", stopID)
            put("service_id", entry.string("service_id"))
            put("direction", entry.string("direction"))
            put("operator", "NBM")
            put("origin", stopRef(stopID))
            put("destination", stopRef(entry.string("destination")))
            put("delay", if (late) "PT2M" else "PT0S")
            put("vehicle_id", if (cancelled) null else "${3000 + i}")
            put("name", stop.string("stop_name"))
            put("arrival", times)
            put("departure", times)
            put("monitored", i != 3)
            put("status", if (cancelled) "cancelled" else if (late) "delayed" else "ontime")
            put("wheelchair_accessible", true)
          })
        }
      })
    }
  }

  private fun stopRef(stopID: String) = buildJsonObject {
    put("stop_id", stopID)
    put("name", stops[stopID]?.string("stop_name") ?: stopID)
  }

  private fun json(body: JsonElement) =
    MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())

  private fun error(code: Int, message: String) =
    json(buildJsonObject { put("error", message) }).setResponseCode(code)

  companion object {
    private val NZ = ZoneId.of("Pacific/Auckland")
    private val FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")

    private fun data(name: String) =
      MetlinkStubServer::class.java.getResource("/metlink-stub/$name")!!.readText()

    private fun String.jsonArray() = Json.parseToJsonElement(this) as JsonArray

    private fun JsonElement.string(key: String) = jsonObject[key]!!.jsonPrimitive.content

    private fun JsonElement.int(key: String) = jsonObject[key]!!.jsonPrimitive.int

    private fun gzip(bytes: ByteArray) =
      ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(bytes) } }.toByteArray()
  }
}
