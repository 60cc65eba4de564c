/*
 * Tests small helpers on Robolectric: when PeriodicLiveData starts, retries and stops polling, how
 * the typed preference delegates read defaults and store values, and how SingletonHolder keeps its
 * first instance. Both PeriodicLiveData tests run in the class's scope, which each test cancels at
 * its end so polling cannot outlive it.
 */
package zalneren.busapp

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.Observer
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import zalneren.busapp.models.BooleanPref
import zalneren.busapp.models.DoublePref
import zalneren.busapp.models.FloatPref
import zalneren.busapp.models.HasPrefs
import zalneren.busapp.models.IntPref
import zalneren.busapp.models.LongPref
import zalneren.busapp.models.StringPref
import zalneren.busapp.utils.PeriodicLiveData
import zalneren.busapp.utils.PeriodicLiveData.StartMode
import zalneren.busapp.utils.PeriodicLiveData.StopMode
import zalneren.util.misc.SingletonHolder
import java.util.concurrent.atomic.AtomicInteger
import kotlin.time.Duration.Companion.milliseconds

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
  private val scope = CoroutineScope(Job())

  @Test
  fun periodicLiveDataPollsWhileObservedAndRetriesFailures() {
    val calls = AtomicInteger()
    // The first call throws, so the value only appears after a retry 10 ms later.
    val live = PeriodicLiveData(scope, period = 50.milliseconds, retryDuration = 10.milliseconds) {
      if (calls.incrementAndGet() == 1) throw IllegalStateException("first call fails") else calls.get()
    }
    Thread.sleep(200)
    // No observer means no polling, so 200 ms pass with no call.
    assertEquals(0, calls.get())
    val observer = Observer<Int> {}
    live.observeForever(observer)
    // With the first call failing, a value of 3 or more shows at least one retry and one further
    // poll.
    waitUntil("polling") { (live.value ?: 0) >= 3 }
    live.removeObserver(observer)
    val stoppedAt = calls.get()
    Thread.sleep(300)
    // Once the observer is removed, no more calls happen in 300 ms.
    assertEquals(stoppedAt, calls.get())
    scope.cancel()
  }

  @Test
  fun periodicLiveDataStartsAtOnceAndStopsOnTheFirstAccepted() {
    val calls = AtomicInteger()
    // The first call yields 1, which is rejected; the second yields 2, which is accepted and ends
    // polling.
    val live = PeriodicLiveData(scope, StartMode.IMMEDIATELY, StopMode.ON_FIRST_ACCEPTED, 10.milliseconds, acceptor = { it >= 2 }) {
      calls.incrementAndGet()
    }
    waitUntil("the accepted value") { live.value == 2 }
    Thread.sleep(200)
    // Exactly two calls show polling stopped on the accepted value.
    assertEquals(2, calls.get())
    scope.cancel()
  }

  /**
   * Each key's name is the stored preference key, so D is stored under "D".
   */
  enum class Key { B, I, L, F, D, S }

  class Prefs(override val prefs: SharedPreferences) : HasPrefs {
    var b by BooleanPref(Key.B, true)
    var i by IntPref(Key.I, 1)
    var l by LongPref(Key.L, 2L)
    var f by FloatPref(Key.F, 3f)
    var d by DoublePref(Key.D, 4.5)
    var s by StringPref(Key.S, "five")
  }

  @Test
  fun typedPrefsGiveDefaultsThenStoredValues() {
    val shared = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("helpers", Context.MODE_PRIVATE)
    val prefs = Prefs(shared)
    assertEquals(listOf(true, 1, 2L, 3f, 4.5, "five"), listOf(prefs.b, prefs.i, prefs.l, prefs.f, prefs.d, prefs.s))
    // Setting the string to null makes it read back as its default "five".
    prefs.b = false; prefs.i = 10; prefs.l = 20L; prefs.f = 30f; prefs.d = 0.25; prefs.s = null
    assertEquals(listOf(false, 10, 20L, 30f, 0.25, "five"), listOf(prefs.b, prefs.i, prefs.l, prefs.f, prefs.d, prefs.s))
    // The double is stored as its string form.
    assertEquals("0.25", shared.getString("D", null))
  }

  @Test
  fun singletonHolderKeepsWhatTheFirstArgumentBuilt() {
    val holder = object : SingletonHolder<StringBuilder, String>(::StringBuilder) {}
    // Asking with no argument before anything is built throws.
    assertThrows(Exception::class.java) { holder.getInstance() }
    val first = holder.getInstance("first")
    // The second argument is ignored once the instance exists.
    assertSame(first, holder.getInstance("second"))
    assertEquals("first", holder.getInstance().toString())
  }
}
