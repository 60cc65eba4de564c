package zalneren.busapp

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import zalneren.busapp.data.Favourites
import zalneren.busapp.data.favourites
import zalneren.busapp.stub.MetlinkStubServer
import java.time.Duration

/**
 * Runs the main looper (and real time, for the IO threads) until the condition holds.
 */
fun waitUntil(what: String, seconds: Long = 15, condition: () -> Boolean) {
  val end = System.currentTimeMillis() + seconds * 1000
  while (!condition()) {
    // Checked only after the condition fails, so a condition met at the deadline still passes.
    if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
    // This advances the paused main looper's clock. The sleep lets IO threads run in real time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    Thread.sleep(20)
  }
}

/**
 * Runs each test against a fresh stub Metlink server, with no favourites (they live in a
 * process-wide DataStore).
 */
abstract class StubServerTest {
  /**
   * JUnit makes a new instance for each test, so each test gets its own server on a free port.
   */
  protected var stub = MetlinkStubServer().start()

  @Before
  fun noFavourites() = runBlocking<Unit> {
    // Favourites would otherwise carry over from earlier tests in the same process.
    ApplicationProvider.getApplicationContext<Context>().favourites.update { Favourites(emptyList()) }
  }

  @After
  fun stopStub() = stub.stop()
}
