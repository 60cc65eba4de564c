/*
 * Renders a service alert row: severity icon and tint, optional route header, title, description,
 * active periods, and a link button shown only when the alert has a URL. bind stores the alert so
 * the click listener from init can open that URL.
 */
package zalneren.busapp.ui.departures

import android.view.View
import zalneren.busapp.R
import zalneren.busapp.databinding.ViewholderNoticeBinding
import zalneren.busapp.gtfs.rt.Alert
import zalneren.busapp.models.DeparturesViewType
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog
import zalneren.util.resource.setTint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NoticeViewHolder(
    val binding: ViewholderNoticeBinding,
    adapter: StopDeparturesAdapter
) : StopDeparturesAdapter.DeparturesViewHolder<DeparturesViewType.Notice>(binding.root) {
  companion object {
    val log: DBLog = LogConfig.GET_LOG(NoticeViewHolder::class.qualifiedName!!) ?: NoOpLog
  }

  private lateinit var alert: Alert

  init {
    binding.url.setOnClickListener {
      alert.url()?.let {
        adapter.mainActivityInterface.showURL(it)
      }
    }
  }

  override fun bind(data: DeparturesViewType.Notice, payloads: List<Any>) {
    log.ddebug("bind() data:$data payloads:$payloads")

    alert = data.alert

    // Any level outside these three branches leaves the icon and tint from the previous bind of
    // this recycled holder.
    when (alert.severityLevel) {
      Alert.SeverityLevel.NONE, Alert.SeverityLevel.INFO, Alert.SeverityLevel.UNKNOWN_SEVERITY -> {
        binding.icon.setImageResource(R.drawable.ic_info)
        binding.icon.setTint(R.color.colorAlertInfo)
      }

      Alert.SeverityLevel.WARNING -> {
        binding.icon.setImageResource(R.drawable.ic_warning)
        binding.icon.setTint(R.color.colorAlertWarning)
      }

      Alert.SeverityLevel.SEVERE -> {
        binding.icon.setImageResource(R.drawable.ic_error)
        binding.icon.setTint(R.color.colorAlertSevere)
      }

      else -> {}
    }


    val routeID = alert.regarding.firstOrNull()?.routeID

    // Only the first affected entity's route counts. Its long name is cut at the first '(', so "A
    // - B (via C)" becomes "A - B".
    val route = data.state.routes
        .find { it.routeID == routeID }
        ?.routeLongName?.substringBefore('(')?.trim()

    // Hidden first so a recycled row does not keep an old route header when no route matches.
    binding.header.visibility = View.GONE

    if (route != null) {
      binding.header.text = route
      binding.header.visibility = View.VISIBLE
    }

    binding.title.text = alert.header()

    binding.description.text = alert.description() ?: ""

    // The "From: " prefix appears once, before the first period. Each period takes its own line,
    // and an empty list gives just "From: ".
    val dates = alert.activePeriod.joinToString(prefix = "From: ", separator = "\n") {
      "${formatAlertDate(it.start)} to ${formatAlertDate(it.end)}"
    }

    log.debug(dates)

    binding.dates.text = dates
    binding.url.visibility = if (alert.url() != null) View.VISIBLE else View.GONE
  }

  fun formatAlertDate(time: Long): String {
    // ordinal suffix for a day of the month (1st, 2nd, 11th ...)
    val daySuffix: Int.() -> String = {
      when (this) {
        in 11..13 -> "th"
        else -> when (this % 10) {
          1 -> "st"
          2 -> "nd"
          3 -> "rd"
          else -> "th"
        }
      }
    }

    // Locale.US keeps the output in the three space-separated parts the split below relies on,
    // with a numeric day. The input is in seconds, hence the multiplication by 1000.
    val df = SimpleDateFormat("EEE dd MMMM", Locale.US)
    val s = df.format(Date(time * 1000))
    val parts = s.split(" ")
    // "Tue 03 March" becomes "Tue 3rd March": the day loses its zero padding and gains its suffix.
    return parts[0] + " " + parts[1].toInt() + parts[1].toInt().daySuffix() + " " + parts[2]
  }
}
