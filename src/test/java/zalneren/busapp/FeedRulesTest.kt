/*
 * Plain JVM tests of the feed rules: the date serializer of StopTime, the fallback order of a
 * departure's due date, which alerts a stop receives and in what order, and how English text is
 * picked from translations.
 */
package zalneren.busapp

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import zalneren.busapp.gtfs.FeedEntity
import zalneren.busapp.gtfs.FeedMessage
import zalneren.busapp.gtfs.TextTranslation
import zalneren.busapp.gtfs.TranslatedText
import zalneren.busapp.gtfs.stopAlerts
import zalneren.busapp.gtfs.text
import zalneren.busapp.gtfs.rt.Alert
import zalneren.busapp.metlink.StopPredictions
import java.util.Date

class FeedRulesTest {
  /**
   * The serializer of StopTime is taken directly so each time field's date handling is tested
   * alone.
   */
  private val times = StopPredictions.StopTime.serializer()

  @Test
  fun dateSerializerReadsAndWritesTimesAndTakesEmptyAsNull() {
    val read = Json.decodeFromString(times, """{"aimed":"2026-12-12T09:30:00+1300","expected":""}""")
    assertEquals(Date(1797021000000), read.aimed)
    // An empty string reads as null, like a JSON null.
    assertNull(read.expected)
    assertNull(Json.decodeFromString(times, """{"aimed":null}""").aimed)
    // Writing and reading back must give an equal value.
    assertEquals(read, Json.decodeFromString(times, Json.encodeToString(times, read)))
  }

  @Test
  fun dueDateTakesExpectedArrivalThenAimedThenDeparture() {
    // Only the arrival and departure times vary; the other fields are fixed filler.
    fun due(arrival: StopPredictions.StopTime, departure: StopPredictions.StopTime) = StopPredictions.Departure(
      "5006", "2", StopPredictions.Departure.Direction.INBOUND, "NBM", StopPredictions.StopID("a", "a"),
      StopPredictions.StopID("b", "b"), "PT0S", null, "x", arrival, departure, true, null, false
    ).getDueDate().time
    val none = StopPredictions.StopTime()
    // The due date falls back in order: expected arrival 2, aimed arrival 1, expected departure 4,
    // aimed departure 3.
    assertEquals(2, due(StopPredictions.StopTime(Date(1), Date(2)), StopPredictions.StopTime(Date(3), Date(4))))
    assertEquals(1, due(StopPredictions.StopTime(Date(1)), StopPredictions.StopTime(Date(3), Date(4))))
    assertEquals(4, due(none, StopPredictions.StopTime(Date(3), Date(4))))
    assertEquals(3, due(none, StopPredictions.StopTime(Date(3))))
  }

  @Test
  fun stopAlertsKeepTheStopsAlertsMostSevereFirstInEnglish() {
    // The id joins stop and level, so each entity is distinct.
    fun alert(stop: String, level: Alert.SeverityLevel) =
      FeedEntity(stop + level, Alert(regarding = listOf(Alert.EntitySelector(stopID = stop)), severityLevel = level))
    // The feed also holds another stop's severe alert and an entity with no alert, and neither may
    // reach stop 5006.
    val feed = FeedMessage(FeedMessage.NO_MESSAGE.header, listOf(
      alert("5006", Alert.SeverityLevel.INFO), alert("5007", Alert.SeverityLevel.SEVERE), FeedEntity("no alert"),
      alert("5006", Alert.SeverityLevel.SEVERE), alert("5006", Alert.SeverityLevel.WARNING)
    ))
    assertEquals(listOf(Alert.SeverityLevel.SEVERE, Alert.SeverityLevel.WARNING, Alert.SeverityLevel.INFO), feed.stopAlerts("5006").map { it.severityLevel })

    assertEquals("hello", TranslatedText(listOf(TextTranslation("mi", "kia ora"), TextTranslation("en", "hello"))).text())
    // Without an "en" translation the text is null, not another language.
    assertNull(TranslatedText(listOf(TextTranslation("mi", "kia ora"))).text())
  }
}
