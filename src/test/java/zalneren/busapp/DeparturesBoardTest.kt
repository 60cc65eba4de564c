package zalneren.busapp

import android.content.Intent
import android.graphics.Paint
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import zalneren.busapp.activities.MainActivity
import zalneren.busapp.data.Favourites
import zalneren.busapp.data.favourites
import zalneren.busapp.metlink.MetlinkURLs
import zalneren.busapp.stub.MetlinkStubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class DeparturesBoardTest {
  private val stub = MetlinkStubServer().start()

  @Before
  fun noFavourites() = runBlocking<Unit> {
    ApplicationProvider.getApplicationContext<android.content.Context>().favourites.update { Favourites(emptyList()) }
  }

  @After
  fun stop() = stub.stop()

  private fun MainActivity.board() = findViewById<RecyclerView>(R.id.recycler_view)

  private fun MainActivity.rows(id: Int) = board().let { board ->
    (0 until board.childCount).mapNotNull { board.getChildAt(it).findViewById<TextView>(id) }
  }

  @Test
  fun stopWithDeparturesAndAlerts() = launchMain("5006").use<ActivityScenario<MainActivity>, Unit> { scenario ->
    scenario.onActivity { activity ->
      waitUntil("departures") { activity.board()?.let { activity.rows(R.id.due).size >= 10 } == true }
      val texts = activity.board().texts()
      assertTrue(texts.containsAll(listOf("Willis Street - Stop A", "Stop 5006 · Zone 1", "Service warning")))
      val cancelled = activity.rows(R.id.route_name).single { it.text.endsWith(" Cancelled") }
      assertTrue(cancelled.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
      assertTrue(activity.rows(R.id.due).any { it.text == "Due" || it.text.endsWith(" mins") || it.text.contains(":") })

      activity.findViewById<android.view.View>(R.id.alert_container).performClick()
      waitUntil("notices") { activity.rows(R.id.title).map { it.text.toString() } == listOf("Stop A moves 50 m up the street during road works", "Route 3 detours via The Terrace") }
      assertEquals("Wellington Station - Lyall Bay", activity.rows(R.id.header).single { it.visibility == android.view.View.VISIBLE }.text)
      assertEquals("Hide Alerts", activity.findViewById<TextView>(R.id.alert_text).text)

      activity.rows(R.id.url).first { it.visibility == android.view.View.VISIBLE }.performClick()
      assertEquals("https://www.metlink.org.nz/news/willis-street-works", shadowOf(activity).nextStartedActivity.dataString)
      val service = activity.rows(R.id.service_code).first()
      service.performClick()
      val serviceIntent = shadowOf(activity).nextStartedActivity
      assertEquals(Intent.ACTION_VIEW, serviceIntent.action)
      assertEquals(MetlinkURLs.serviceAtStopURL(service.text.toString(), "5006"), serviceIntent.dataString)

      activity.findViewById<android.view.View>(R.id.alert_container).performClick()
      waitUntil("notices hidden") { activity.rows(R.id.title).isEmpty() }
    }
  }

  @Test
  fun stopWithoutDeparturesAndAPlatformOfAStation() = launchMain("7707").use<ActivityScenario<MainActivity>, Unit> { scenario ->
    scenario.onActivity { activity ->
      waitUntil("no departures") { activity.board()?.texts()?.contains("No departures") == true }
      activity.addToHistoryAndShowDepartures("5500")
      waitUntil("the station's departures") {
        activity.tabs().size == 2 && activity.board()?.texts()?.let { "Wellington Station - Stop A" in it && "Kelburn Park" in it } == true
      }
    }
  }
}
