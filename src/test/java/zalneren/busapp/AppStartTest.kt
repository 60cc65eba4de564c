/*
 * Checks that Application start logs its demo lines under the BUSSTOPPA tag, including a detailed
 * error line with a stack trace. It then checks that MainActivity opens with its toolbar, its
 * navigation host and the "Map" title.
 */
package zalneren.busapp

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import zalneren.busapp.activities.MainActivity

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  @Test
  fun appLogsItsDemoLinesAndMainActivityOpens() {
    val logged = ShadowLog.getLogsForTag("BUSSTOPPA")
    // Exactly five lines may carry "created busapp".
    assertEquals(5, logged.count { it.msg.contains("created busapp") })
    val error = logged.single { it.throwable?.message == "Demo stacktrace" }
    // The caller prefix is class, then method with "()", as the detailed decorator writes it.
    assertTrue(error.msg, error.msg.contains("zalneren.busapp.BusApp:onCreate():"))
    assertTrue(logged.any { it.msg.contains("d_warn works") })

    ActivityScenario.launch(MainActivity::class.java).use { scenario ->
      scenario.onActivity {
        assertNotNull(it.findViewById<Toolbar>(R.id.toolbar))
        assertNotNull(it.supportFragmentManager.findFragmentById(R.id.nav_host_fragment))
        assertEquals("Map", it.supportActionBar!!.title.toString())
      }
    }
  }
}
