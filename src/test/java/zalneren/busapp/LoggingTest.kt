/*
 * Tests the logging setup through a Capture log that records "name level message" lines. The tests
 * cover configure returning the one shared log, level filtering, the debug-only calls, and the
 * decorators that add the caller and colour. After each test, reset configures NoOpLog so later
 * tests get no output from this setup.
 */
package zalneren.busapp

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog
import zalneren.logging.configure
import zalneren.logging.getLog
import zalneren.logging.getStackTraceString
import java.net.UnknownHostException

class LoggingTest {
  /**
   * Records name, level and message, but not the error, so lines stay easy to compare.
   */
  private class Capture : DBLog {
    override var logName = "capture"
    val lines = mutableListOf<String>()
    override fun writeLogNative(name: String, level: DBLog.Level, msg: CharSequence?, error: Throwable?) {
      lines += "$name $level $msg"
    }
  }

  private val capture = Capture()

  @After
  fun reset() {
    configure("reset", NoOpLog)
  }

  @Test
  fun configureGivesTheOneLogAndFiltersByLevel() {
    // Every lookup, by class or through DBLog, must return this same log.
    val log = configure("tag", capture, minLogLevel = DBLog.Level.INFO)
    assertSame(capture, log)
    assertSame(capture, getLog(LoggingTest::class))
    assertSame(capture, DBLog(String::class))

    log.trace("t")
    log.debug("d")
    log.info("i")
    log.error("e", IllegalStateException())
    log.dinfo("not in release")
    // Trace and debug fall below INFO, and dinfo writes nothing while DEBUG is false.
    assertEquals(listOf("tag INFO i", "tag ERROR e"), capture.lines)

    LogConfig.DEBUG = true
    log.dwarn("in debug")
    assertEquals("tag WARN in debug", capture.lines.last())
  }

  @Test
  fun decoratorsNameTheCallerAndColourTheLevel() {
    val log = configure("tag", capture, coloured = true)
    LogConfig.DETAILED = true
    // The line number is taken on the same line as the warn call so it matches the caller's line.
    log.warn("hello"); val line = Throwable().stackTrace[0].lineNumber
    val thread = Thread.currentThread()
    // Detailed mode adds thread name and id, class, method and line; coloured mode wraps the text
    // in the warn colour code and a reset.
    assertEquals("tag WARN \u001B[0;33m[<${thread.name}:${thread.id}>:zalneren.busapp.LoggingTest:decoratorsNameTheCallerAndColourTheLevel():$line] hello\u001B[0m",
      capture.lines.single())
  }

  @Test
  fun stackTraceStringSkipsUnknownHosts() {
    assertEquals("", getStackTraceString(null))
    // An UnknownHostException as the cause also gives an empty string.
    assertEquals("", getStackTraceString(RuntimeException(UnknownHostException("nowhere"))))
    assertTrue(getStackTraceString(IllegalStateException("boom")).startsWith("java.lang.IllegalStateException: boom"))
  }
}
