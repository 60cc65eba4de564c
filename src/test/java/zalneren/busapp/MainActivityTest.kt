/*
 * Robolectric tests that drive MainActivity and MapActivity against the stub Metlink server from
 * StubServerTest. Each test launches an activity and acts on it through a menu item, a direct
 * method call or a tap on a view found by its text. It then polls with waitUntil until the screen
 * reaches the expected state. The view helpers search the whole view tree depth-first, so tab
 * titles, snackbar text and the map's marker titles are all found the same way.
 */
package zalneren.busapp

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import zalneren.busapp.activities.MainActivity
import zalneren.busapp.activities.MapActivity
import zalneren.busapp.data.appPrefs
import zalneren.busapp.ui.SettingsFragment
import zalneren.touchprompt.TouchPrompt

/** Every TextView text under the view. */
fun View.texts(): List<String> =
  if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() }
  else listOfNotNull((this as? TextView)?.text?.toString())

/**
 * Throws a NullPointerException when no TextView under the view has exactly this text, so a
 * missing label fails the test instead of tapping nothing.
 */
fun View.clickText(text: String) = findViewWithText(text)!!.performClick()

/**
 * Compares the whole text, not a substring, and returns the first match in child order,
 * depth-first; a view that is neither a TextView nor a ViewGroup gives null.
 */
fun View.findViewWithText(text: String): View? =
  if (this is TextView && this.text.toString() == text) this
  else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findViewWithText(text) } }

/**
 * Without a code the intent carries no "code" extra; with one it carries the same extra that
 * MapActivity is checked to send in the last test.
 */
fun launchMain(code: String? = null): ActivityScenario<MainActivity> = ActivityScenario.launch(
  Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).apply { code?.let { putExtra("code", it) } }
)

/**
 * Gives an empty list when the activity has no view with R.id.tabs, which the last test relies on
 * when the map replaces the departures.
 */
fun MainActivity.tabs() = findViewById<TabLayout>(R.id.tabs)?.let { tabs -> (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() } } ?: emptyList()

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : StubServerTest() {
  // Stops 5006 and 5516 are in the stub's data and 0000 is not, so the stub answers 404 with "Stop
  // 0000 not found", and that text must reach the screen.
  @Test
  fun shortcutIntentOpensTheStopAndTheMenuRemovesItWithUndo() = launchMain("5006").use<ActivityScenario<MainActivity>, Unit> { scenario ->
    scenario.onActivity { activity ->
      waitUntil("a tab") { activity.tabs() == listOf("Willis Street - Stop A") }
      activity.addToHistoryAndShowDepartures("5516")
      waitUntil("two tabs") { activity.tabs() == listOf("Willis Street - Stop A", "Kelburn Park") }

      // Robolectric's clickMenuItem dispatches the options item as if it were tapped; removal must
      // leave one of the two tabs, and Undo must bring the count back to two.
      shadowOf(activity).clickMenuItem(R.id.action_remove)
      waitUntil("the removal") { activity.tabs().size == 1 }
      activity.window.decorView.clickText("Undo")
      waitUntil("the undo") { activity.tabs().size == 2 }

      activity.addToHistoryAndShowDepartures("0000")
      waitUntil("the error") { activity.window.decorView.texts().contains("Stop 0000 not found") }
    }
  }

  @Test
  fun createShortcutPinsTheStop() = launchMain("5516").use<ActivityScenario<MainActivity>, Unit> { scenario ->
    scenario.onActivity { activity ->
      waitUntil("a tab") { activity.tabs().isNotEmpty() }
      shadowOf(activity).clickMenuItem(R.id.action_shortcut)
      waitUntil("the snackbar") { activity.window.decorView.texts().contains("Shortcut created for Kelburn Park") }
      // single() fails unless exactly one pinned shortcut exists, and its id must be the stop
      // code.
      assertEquals("5516", ShortcutManagerCompat.getShortcuts(activity, ShortcutManagerCompat.FLAG_MATCH_PINNED).single().id)
    }
  }

  // The first click must empty the help-prompt preferences, and the second must leave exactly the
  // MAP_BUTTON entry, since assertEquals compares the whole map; commit() writes that entry
  // synchronously before settings open.
  @Test
  fun settingsSwitchClearsOrMarksTheHelpPrompts() = launchMain().use<ActivityScenario<MainActivity>, Unit> { scenario ->
    scenario.onActivity { activity ->
      TouchPrompt.getPrefs(activity).edit().putBoolean("MAP_BUTTON", true).commit()
      shadowOf(activity).clickMenuItem(R.id.action_settings)
      waitUntil("settings") { activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.any { it is SettingsFragment } }
      // first() assumes the settings fragment waited for just above is the first child of the
      // navigation host.
      val settings = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.first() as PreferenceFragmentCompat
      val switch = settings.findPreference<SwitchPreferenceCompat>(activity.getString(zalneren.busapp.common.R.string.pref_key_clear_help))!!
      switch.performClick()
      assertTrue(TouchPrompt.getPrefs(activity).all.isEmpty())
      switch.performClick()
      assertEquals(mapOf("MAP_BUTTON" to true), TouchPrompt.getPrefs(activity).all)
    }
  }

  @Test
  fun showUrlStartsAViewIntent() = launchMain().use<ActivityScenario<MainActivity>, Unit> { scenario ->
    scenario.onActivity { activity ->
      activity.showURL("https://www.metlink.org.nz/stop/5006")
      // Robolectric records started intents instead of launching them; nextStartedActivity returns
      // the oldest one not yet taken.
      val intent = shadowOf(activity).nextStartedActivity
      assertEquals(Intent.ACTION_VIEW, intent.action)
      assertEquals("https://www.metlink.org.nz/stop/5006", intent.dataString)
    }
  }

  // With no code MainActivity opens on the map, and the map stub lists marker titles as TextViews,
  // so tapping "Kelburn Park" acts as tapping its marker.
  @Test
  fun mapShowsTheStopsAndATapOpensDepartures() = launchMain().use<ActivityScenario<MainActivity>, Unit> { scenario ->
    scenario.onActivity { activity ->
      waitUntil("markers") { activity.window.decorView.texts().containsAll(listOf("Kelburn Park", "Karori Park", "Wellington Station")) }
      activity.window.decorView.clickText("Kelburn Park")
      waitUntil("the departures") { activity.tabs() == listOf("Kelburn Park") }
    }
  }

  // Three launches: a marker tap in MapActivity must send code 7707 to MainActivity, opening the
  // map from MainActivity must save the camera place, and a fresh MapActivity must not overwrite
  // that place.
  @Test
  fun mapActivitySendsTheTappedStopToMainActivityAndKeepsItsPlace() {
    ActivityScenario.launch(MapActivity::class.java).use { scenario ->
      scenario.onActivity { activity ->
        waitUntil("markers") { activity.window.decorView.texts().contains("Karori Park") }
        activity.window.decorView.clickText("Karori Park")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("7707", intent.getStringExtra("code"))
      }
    }
    launchMain("7707").use { scenario ->
      scenario.onActivity { activity ->
        waitUntil("a tab") { activity.tabs().isNotEmpty() }
        shadowOf(activity).clickMenuItem(R.id.action_map)
        waitUntil("the map") { activity.window.decorView.texts().contains("Karori Park") && activity.tabs().isEmpty() }
      }
    }
    // savedPlace joins lat, lng and zoom with commas; "17.0" is the Float zoom's string form.
    waitUntil("the saved place") { savedPlace() == "-41.2781,174.735,17.0" }
    ActivityScenario.launch(MapActivity::class.java).use { scenario ->
      scenario.onActivity { activity -> waitUntil("markers") { activity.window.decorView.texts().contains("Karori Park") } }
    }
    // waitUntil returns at once when its condition already holds, so this pause gives a late write
    // from the relaunched map time to change the place before the check.
    Thread.sleep(500)
    waitUntil("the place kept") { savedPlace() == "-41.2781,174.735,17.0" }
  }

  // first() takes the current value of the preferences flow, and runBlocking lets the test read it
  // synchronously.
  private fun savedPlace() = runBlocking {
    ApplicationProvider.getApplicationContext<android.content.Context>().appPrefs.prefs().first().mapPrefs.location.run { "$lat,$lng,$zoom" }
  }
}
