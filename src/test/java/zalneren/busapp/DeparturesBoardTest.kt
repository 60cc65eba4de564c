/*
 * Tests the departures board of MainActivity against the stub server, on a tall screen so many
 * rows are laid out at once. The first three tests read the rows the RecyclerView has attached and
 * tap headers, links and menu items. The last test feeds hand-built DepartureState values to its
 * own StopDeparturesAdapter and binds holders directly to check row kinds, due texts,
 * strike-through and day-suffix dates. pages digs the StopDeparturesFragment instances out of the
 * navigation host's nested fragment managers.
 */
package zalneren.busapp

import android.content.Intent
import android.graphics.Paint
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import zalneren.busapp.activities.MainActivity
import zalneren.busapp.metlink.MetlinkURLs
import zalneren.busapp.gtfs.Stop
import zalneren.busapp.gtfs.rt.Alert
import zalneren.busapp.metlink.Response
import zalneren.busapp.metlink.StopPredictions
import zalneren.busapp.metlink.StopPredictions.DepartureStatus
import zalneren.busapp.models.DepartureState
import zalneren.busapp.models.DeparturesViewType
import zalneren.busapp.ui.departures.DepartureViewHolder
import zalneren.busapp.ui.departures.NoticeViewHolder
import zalneren.busapp.ui.departures.StopDeparturesAdapter
import zalneren.busapp.ui.departures.StopDeparturesFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class DeparturesBoardTest : StubServerTest() {
  private fun MainActivity.board() = findViewById<RecyclerView>(R.id.recycler_view)

  /**
   * Collects the TextView with the given id from each attached child, skipping children that lack
   * it, so only laid-out rows are seen.
   */
  private fun MainActivity.rows(id: Int) = board().let { board ->
    (0 until board.childCount).mapNotNull { board.getChildAt(it).findViewById<TextView>(id) }
  }

  @Test
  fun stopWithDeparturesAndAlerts() = launchMain("5006").use<ActivityScenario<MainActivity>, Unit> { scenario ->
    scenario.onActivity { activity ->
      waitUntil("departures") { activity.board()?.let { activity.rows(R.id.due).size >= 10 } == true }
      val texts = activity.board().texts()
      assertTrue(texts.containsAll(listOf("Willis Street - Stop A", "Stop 5006 · Zone 1", "Service warning")))
      // Exactly one route name may end in " Cancelled", and it must be struck through.
      val cancelled = activity.rows(R.id.route_name).single { it.text.endsWith(" Cancelled") }
      assertTrue(cancelled.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
      assertTrue(activity.rows(R.id.due).any { it.text == "Due" || it.text.endsWith(" mins") || it.text.contains(":") })

      // Tapping the alert container toggles the notices; the second tap below hides them again.
      activity.findViewById<android.view.View>(R.id.alert_container).performClick()
      waitUntil("notices") { activity.rows(R.id.title).map { it.text.toString() } == listOf("Stop A moves 50 m up the street during road works", "Route 3 detours via The Terrace") }
      // Only the first notice shows its header.
      assertEquals("Wellington Station - Lyall Bay", activity.rows(R.id.header).single { it.visibility == android.view.View.VISIBLE }.text)
      assertEquals("Hide Alerts", activity.findViewById<TextView>(R.id.alert_text).text)

      // The first visible notice link must start an activity with the notice's URL.
      activity.rows(R.id.url).first { it.visibility == android.view.View.VISIBLE }.performClick()
      assertEquals("https://www.metlink.org.nz/news/willis-street-works", shadowOf(activity).nextStartedActivity.dataString)
      val service = activity.rows(R.id.service_code).first()
      service.performClick()
      val serviceIntent = shadowOf(activity).nextStartedActivity
      assertEquals(Intent.ACTION_VIEW, serviceIntent.action)
      // The service code opens the Metlink page for that service at this stop.
      assertEquals(MetlinkURLs.serviceAtStopURL(service.text.toString(), "5006"), serviceIntent.dataString)

      activity.findViewById<android.view.View>(R.id.alert_container).performClick()
      waitUntil("notices hidden") { activity.rows(R.id.title).isEmpty() }
    }
  }

  @Test
  fun stopWithoutDeparturesAndAPlatformOfAStation() = launchMain("7707").use<ActivityScenario<MainActivity>, Unit> { scenario ->
    scenario.onActivity { activity ->
      waitUntil("no departures") { activity.board()?.texts()?.contains("No departures") == true }
      // Adding a second stop must give two tabs, and the station's board lists both its platform
      // name and Kelburn Park.
      activity.addToHistoryAndShowDepartures("5500")
      waitUntil("the station's departures") {
        activity.tabs().size == 2 && activity.board()?.texts()?.let { "Wellington Station - Stop A" in it && "Kelburn Park" in it } == true
      }
    }
  }

  @Test
  fun backFromTheMapKeepsOneCollectorAndAnEmptyPagerIgnoresTheMenu() = launchMain("5006").use<ActivityScenario<MainActivity>, Unit> { scenario ->
    scenario.onActivity { activity ->
      waitUntil("departures") { activity.board()?.let { activity.rows(R.id.due).size >= 10 } == true }
      // The page instance is kept to show that returning from the map reuses it rather than
      // building a new one.
      val page = activity.pages().single()
      shadowOf(activity).clickMenuItem(R.id.action_map)
      waitUntil("the map") { activity.tabs().isEmpty() }
      activity.onBackPressedDispatcher.onBackPressed()
      waitUntil("departures again") { activity.board()?.let { activity.rows(R.id.due).size >= 10 } == true }
      assertTrue(page === activity.pages().single())
      // One subscriber means coming back did not add a second collector of the page state.
      assertEquals(1, (page.model.state as MutableStateFlow).subscriptionCount.value)

      // Each change of recent stops logs one "recentStops:" line, so the count tracks saves.
      fun favouriteUpdates() = ShadowLog.getLogsForTag("BUSSTOPPA").count { it.msg.contains("recentStops:") }
      val updates = favouriteUpdates()
      shadowOf(activity).clickMenuItem(R.id.action_remove)
      waitUntil("the removal") { activity.tabs().isEmpty() }
      // The extra idle lets any further saves run, so the count shows the removal saved exactly
      // once.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
      assertEquals(updates + 1, favouriteUpdates())

      // With no tabs left, remove and map must do nothing and leave the pager empty.
      shadowOf(activity).clickMenuItem(R.id.action_remove)
      shadowOf(activity).clickMenuItem(R.id.action_map)
      assertTrue(activity.tabs().isEmpty())
    }
  }

  /**
   * The primary navigation fragment's children host the pager, whose children are the pages.
   */
  private fun MainActivity.pages() = supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
    .flatMap { it.childFragmentManager.fragments }.filterIsInstance<StopDeparturesFragment>()

  /**
   * Aimed and expected arrival are both the due time and the departure time is empty, so the due
   * date is that time.
   */
  private fun departure(due: Date, status: DepartureStatus = DepartureStatus.ONTIME) = StopPredictions.Departure(
    "5006", "2", StopPredictions.Departure.Direction.OUTBOUND, "NBM", StopPredictions.StopID("5006", "Willis"),
    StopPredictions.StopID("7707", "Karori Park"), "PT0S", null, "Willis", StopPredictions.StopTime(due, due),
    StopPredictions.StopTime(), true, status, true
  )

  /**
   * Minutes become milliseconds, for example 2.5 gives 150000 ms ahead of now.
   */
  private fun minutesAhead(minutes: Double) = Date(System.currentTimeMillis() + (minutes * 60000).toLong())

  @Test
  fun boardRowsFollowTheState() = launchMain("5006").use<ActivityScenario<MainActivity>, Unit> { scenario ->
    scenario.onActivity { activity ->
      waitUntil("the page") { activity.board() != null }
      val page = activity.pages().single()
      // The adapter is separate from the board's, so setting its state does not change what is
      // shown.
      val adapter = StopDeparturesAdapter(page.model, activity)
      fun rows(state: DepartureState): List<String> {
        val before = adapter.currentList
        adapter.setState(state)
        // An empty state may leave the list unchanged, so a NO_STOP state does not wait for a new
        // list.
        waitUntil("the list") { adapter.currentList !== before || state.stop == Stop.NO_STOP }
        return adapter.currentList.map { it.code.name }
      }
      val stop = Stop.NO_STOP.copy(code = "5006", name = "Willis")
      // 23:59 today in NZ time plus one hour lands just after midnight, so a day-start row goes
      // before the second departure.
      val nz = Calendar.getInstance(TimeZone.getTimeZone("NZ")).apply { set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59) }
      val tomorrow = Date(nz.timeInMillis + 3_600_000)
      val alert = Alert(severityLevel = Alert.SeverityLevel.INFO)

      // A state with only a code and no stop gives no rows.
      assertEquals(emptyList<String>(), rows(DepartureState("5006")))
      val state = DepartureState("5006", stop, alerts = listOf(alert), predictions = Response.SUCCESS(StopPredictions("1", false, null, listOf(departure(minutesAhead(1.0)), departure(tomorrow)))))
      assertEquals(listOf("STOP", "DEPARTURE", "DEPARTURE_DAY_START", "DEPARTURE"), rows(state))
      // Showing alerts adds one NOTICE row right after the stop header.
      assertEquals(listOf("STOP", "NOTICE", "DEPARTURE", "DEPARTURE_DAY_START", "DEPARTURE"), rows(state.copy(showingAlerts = true)))
      assertEquals(listOf("STOP", "NO_DEPARTURES"), rows(state.copy(predictions = Response.SUCCESS(StopPredictions("1", false, null, emptyList())))))
      // A change in showingAlerts alone gives a payload, so the header can be rebound rather than
      // replaced.
      assertEquals("SHOWING_ALERTS", DeparturesViewType.DiffCallback.getChangePayload(DeparturesViewType.Stop(state), DeparturesViewType.Stop(state.copy(showingAlerts = true))))

      val board = activity.board()
      // The view type is the ordinal of the holder code, as the adapter expects.
      val holder = adapter.onCreateViewHolder(board, DeparturesViewType.ViewHolderCode.DEPARTURE.ordinal) as DepartureViewHolder
      fun due(minutes: Double, status: DepartureStatus = DepartureStatus.ONTIME): String {
        holder.bind(DeparturesViewType.Departure(state, departure(minutesAhead(minutes), status)), emptyList())
        return holder.binding.due.text.toString()
      }
      // 1.9 minutes reads "Due", 2.5 and 29.9 are floored to "2 mins" and "29 mins", and 30.5
      // switches to a clock time.
      assertEquals("Due", due(1.9))
      assertEquals("2 mins", due(2.5))
      assertEquals("29 mins", due(29.9))
      assertTrue(due(30.5).contains(":"))
      // A cancelled departure strikes the due text through and fades the row to 0.4 alpha.
      assertTrue(due(10.0, DepartureStatus.CANCELLED).let { holder.binding.due.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0 })
      assertEquals(0.4f, holder.binding.serviceRow.alpha)
      due(10.0)
      // Rebinding an on-time departure clears the strike, so a reused holder does not keep it.
      assertEquals(0, holder.binding.due.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)

      val day = adapter.onCreateViewHolder(board, DeparturesViewType.ViewHolderCode.DEPARTURE_DAY_START.ordinal)
      val notice = adapter.onCreateViewHolder(board, DeparturesViewType.ViewHolderCode.NOTICE.ordinal) as NoticeViewHolder
      // Covers the suffix rules, including 11 to 13 taking "th" and 21 and 22 taking "st" and
      // "nd".
      for ((dom, suffix) in listOf(1 to "st", 2 to "nd", 3 to "rd", 4 to "th", 11 to "th", 12 to "th", 13 to "th", 21 to "st", 22 to "nd")) {
        val date = GregorianCalendar(2026, Calendar.MARCH, dom, 12, 0).time
        val expected = SimpleDateFormat("EEE", Locale.US).format(date) + " $dom$suffix March"
        day.bind(DeparturesViewType.DepartureDayStart(date), emptyList())
        assertEquals(expected, day.itemView.findViewById<TextView>(R.id.date).text)
        // formatAlertDate takes seconds, hence the division of the millisecond time by 1000.
        assertEquals(expected, notice.formatAlertDate(date.time / 1000))
      }
    }
  }
}
