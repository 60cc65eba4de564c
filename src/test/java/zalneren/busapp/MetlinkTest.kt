/*
 * Tests the Metlink client and its requestFlow, both against the stub server (started before each
 * test and stopped after) and against MockWebServers set up inside single tests. Each request in a
 * flow yields three items: LOADING_BEGIN, LOADING_END, then a SUCCESS or FAILURE. For that reason
 * responses() takes three items per request, and the first request's result sits at index 2.
 * Requests the server recorded are read back with takeRequest to check their headers.
 */
package zalneren.busapp

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import zalneren.busapp.gtfs.stopAlerts
import zalneren.busapp.metlink.Metlink
import zalneren.busapp.metlink.Response
import zalneren.busapp.metlink.StopPredictions
import zalneren.busapp.metlink.requestFlow
import zalneren.busapp.stub.MetlinkStubServer
import java.util.zip.GZIPOutputStream

class MetlinkTest {
  private val stub = MetlinkStubServer()
  private val metlink = Metlink("test-key", OkHttpClient())

  @Before
  fun start() {
    stub.start()
  }

  @After
  fun stop() = stub.stop()

  /** What a flow emits over its first [count] requests, when every response is passed on. */
  private fun <T> responses(count: Int, request: (suspend FlowCollector<Response<T>>.(Response<T>) -> Unit) -> Flow<Response<T>>) =
    runBlocking { request { emit(it) }.take(count * 3).toList() }

  @Test
  fun loadsEachFeedFromTheServer() {
    val stops = responses(1, metlink::getStops)
    assertEquals(listOf(Response.LOADING_BEGIN, Response.LOADING_END), stops.take(2))
    assertEquals("Willis Street - Stop A", stops[2].data()!!.first { it.code == "5006" }.name)
    assertEquals("WELL", stops[2].data()!!.first { it.code == "5500" }.parentStation)

    assertEquals("Karori - Wellington - Seatoun (Miramar)", responses(1, metlink::getRoutes)[2].data()!![0].routeLongName)

    // stopAlerts for stop 5006 must yield exactly these two headers, in this order.
    val alerts = responses(1, metlink::getServiceAlerts)[2].data()!!.stopAlerts("5006")
    assertEquals(listOf("Stop A moves 50 m up the street during road works", "Route 3 detours via The Terrace"), alerts.map { it.header() })
    // takeRequest blocks until the next recorded request, so the sequence walks past the stops and
    // routes requests to reach the alerts one; the stub answers 401 when this header is missing.
    val alertsRequest = generateSequence { stub.server.takeRequest() }.first { it.path!!.endsWith("servicealerts") }
    assertEquals("test-key", alertsRequest.getHeader("x-api-key"))

    // The type argument is given because the lambda alone does not fix T; ten departures with
    // CANCELLED at index 2 follow the stub's rules for the third departure.
    val predictions = responses<StopPredictions>(1) { metlink.getStopPredictions("5006", it) }[2].data()!!
    assertEquals("1", predictions.fareZone)
    assertEquals(10, predictions.departures.size)
    assertEquals(StopPredictions.DepartureStatus.CANCELLED, predictions.departures[2].status)
  }

  @Test
  fun repeatSendsTheEtagAndGetsNotModified() {
    // Two requests give six items; the second request carries the first's ETag, the stub answers
    // 304, and that shows up as the only FAILURE, flagged notModified.
    val failure = responses(2, metlink::getRoutes).filterIsInstance<Response.FAILURE<*>>().single()
    assertTrue(failure.notModified)
    // The first recorded request is skipped, because only the repeat must carry If-None-Match.
    stub.server.takeRequest()
    assertTrue(stub.server.takeRequest().getHeader("If-None-Match")!!.isNotEmpty())
  }

  @Test
  fun errorBodyJoinsTheMessage() {
    // 9999 is not among the stub's stops, so it answers 404 with {"error":"Stop 9999 not found"};
    // the message joins that JSON string, quotes included, with MockWebServer's default reason
    // phrase for 4xx codes, "Client Error".
    val failure = responses<StopPredictions>(1) { metlink.getStopPredictions("9999", it) }[2] as Response.FAILURE
    assertEquals(404, failure.code)
    assertEquals("\"Stop 9999 not found\" Client Error", failure.message)
  }

  @Test
  fun networkFailureIsCode500AndTheLoopGoesOn() {
    val server = MockWebServer()
    // The first response drops the connection before any HTTP reply, which the flow reports as
    // code 500; take(7) asks for more items than the first two requests yield, so the flow must go
    // on requesting after the failure.
    server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
    server.enqueue(MockResponse().setBody("hello"))
    val flow = requestFlow<String>(OkHttpClient(), server.url("/").toString(), { it.reader().readText() }, { emit(it) }, false)
    val seen = runBlocking { flow.take(7).toList() }
    assertEquals(500, (seen[2] as Response.FAILURE).code)
    assertEquals("hello", seen.last { it is Response.SUCCESS }.data())
    // Collecting the flow again starts it anew, and the server now answers "again".
    server.enqueue(MockResponse().setBody("again"))
    assertEquals("again", runBlocking { flow.first { it is Response.SUCCESS } }.data())
    server.shutdown()
  }

  @Test
  fun unknownKeysFailOnlyWhenTheFlagIsOffBeforeFirstUse() {
    val server = MockWebServer()
    // One route with a key, extra, beyond the route's fields, served gzipped like the stub's
    // mirror files.
    val route = """[{"id":1,"route_id":"2","agency_id":null,"route_short_name":"2","route_long_name":null,"route_desc":null,"route_type":3,"route_color":null,"route_text_color":null,"route_url":null,"extra":1}]"""
    server.dispatcher = object : Dispatcher() {
      override fun dispatch(request: RecordedRequest) =
        MockResponse().setBody(Buffer().also { GZIPOutputStream(it.outputStream()).use { gz -> gz.write(route.toByteArray()) } })
    }
    // Replaces the mirror address that the stub set before the test.
    System.setProperty("metlink.mirror", server.url("/m").toString())

    // By default the unknown key is ignored and the route decodes.
    assertEquals("2", responses(1, Metlink("k", OkHttpClient())::getRoutes)[2].data()!![0].routeID)

    // The flag is turned off before the first request; the SerializationException then escapes the
    // flow instead of becoming a FAILURE.
    val strict = Metlink("k", OkHttpClient()).apply { JSON_IGNORE_UNKNOWN_KEYS = false }
    assertThrows(SerializationException::class.java) { responses(1, strict::getRoutes) }
    server.shutdown()
  }
}
