/*
 * Extension helpers for reading English text and a stop's alerts.
 */
package zalneren.busapp.gtfs

import zalneren.busapp.gtfs.rt.Alert

fun TranslatedText.text(): String? {
  // Matches only the exact "en" tag; returns null if no translation has it.
  return translation.firstOrNull { it.language == "en" }?.text
}

fun FeedMessage.stopAlerts(stopID: String): List<Alert> {
  return this.entity.mapNotNull { it.alert }
    .filter { alert ->
      alert.regarding.any { it.stopID == stopID }
    }
    .sortedByDescending { it.severityLevel }
}
