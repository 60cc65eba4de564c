/*
 * Tests the app's ViewModel and test screen against the stub server kept in the stub field of
 * StubServerTest. The first test makes the model's first load fail by stopping the stub before the
 * model exists, then restarts the stub and waits for the retry to fill every flow and clear the
 * error. The second drives the test screen through its search and counter, then recreates the
 * fragment's view to check the count is collected once.
 */
package zalneren.busapp

import android.app.Application
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import zalneren.busapp.data.busRepository
import zalneren.busapp.gtfs.FeedMessage
import zalneren.busapp.models.AppModel
import zalneren.busapp.stub.MetlinkStubServer
import zalneren.busapp.ui.TestFragment

@RunWith(RobolectricTestRunner::class)
class AppModelTest : StubServerTest() {
  @Test
  fun failedLoadSetsTheErrorAndARetryLoadsEverything() {
    val app = ApplicationProvider.getApplicationContext<Application>()
    // The port is kept so the restarted stub answers at the same address the model already uses.
    val port = stub.server.port
    stub.stop()
    val store = ViewModelStore()
    val model = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app))[AppModel::class.java]
    waitUntil("an error") { model.errorMessage.value?.startsWith("Error: code:500") == true }

    // The field is reassigned so the restarted server is the one the base class holds.
    stub = MetlinkStubServer().start(port)
    waitUntil("the data", seconds = 20) {
      // The stub data holds 8 stops and 2 routes, and the service alerts must have moved off the
      // NO_MESSAGE placeholder.
      model.stops.value.size == 8 && model.routes.value.size == 2 && model.serviceAlerts.value != FeedMessage.NO_MESSAGE
    }
    assertEquals(null, model.errorMessage.value)
    assertEquals("Kelburn Park", runBlocking { app.busRepository.getStop("5516") }!!.name)
    // Clearing the store clears the model so its work does not outlive the test.
    store.clear()
  }

  @Test
  fun testScreenSearchesStopsAndCounts() {
    ActivityScenario.launch(TestActivity::class.java).use { scenario ->
      scenario.onActivity { activity ->
        waitUntil("stops") { activity.model.stops.value.isNotEmpty() }
        activity.findViewById<EditText>(R.id.search_text).setText("Willis")
        activity.findViewById<Button>(R.id.btn_test1).performClick()
        // The search for "Willis" must log exactly three "result: Stop(" lines, each naming
        // Willis.
        waitUntil("results") { ShadowLog.getLogsForTag("BUSSTOPPA").count { it.msg.contains("result: Stop(") } == 3 }
        assertTrue(ShadowLog.getLogsForTag("BUSSTOPPA").filter { it.msg.contains("result: Stop(") }.all { it.msg.contains("Willis") })
        waitUntil("the counter") { activity.findViewById<TextView>(R.id.test_text).text.toString() == "Count is now : 2" }

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as TestFragment
        // Detaching and attaching destroys and recreates the fragment's view while keeping its
        // model, so the counter carries on from model.counter.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        val next = fragment.model.counter + 1
        waitUntil("the new view counting") { activity.findViewById<TextView>(R.id.test_text).text.toString() == "Count is now : $next" }
        // One subscriber shows the old view's collector stopped when the view was destroyed.
        assertEquals(1, (fragment.model.count as MutableStateFlow).subscriptionCount.value)
      }
    }
  }
}
