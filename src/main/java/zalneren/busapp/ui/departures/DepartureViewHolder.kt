/*
 * Binds one departure row: the service badge, the destination text, and a countdown or clock time.
 * Route names come from the adapter's model, and badge colours come from a route whose short name
 * equals the service ID. The stored data feeds the badge's click listener, which opens the
 * service-at-stop page. Cancelled departures get struck-through text and a faded row.
 */
package zalneren.busapp.ui.departures

import android.graphics.Color
import android.graphics.Paint
import android.text.format.DateFormat
import zalneren.busapp.BuildConfig
import zalneren.busapp.R
import zalneren.busapp.databinding.ViewholderServiceBinding
import zalneren.busapp.metlink.MetlinkURLs
import zalneren.busapp.metlink.StopPredictions
import zalneren.busapp.models.DeparturesViewType
import zalneren.util.resource.toResourceColour
import java.util.Locale
import java.util.TimeZone
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

class DepartureViewHolder(
    val binding: ViewholderServiceBinding,
    val adapter: StopDeparturesAdapter
) : StopDeparturesAdapter.DeparturesViewHolder<DeparturesViewType.Departure>(binding.root) {

  /**
   * Set by bind and read by the badge click listener registered in init, so a tap before the first
   * bind would throw.
   */
  lateinit var data: DeparturesViewType.Departure

  private val timeFormat =
      DateFormat.getTimeFormat(itemView.context).apply {
        timeZone = TimeZone.getTimeZone("NZ")
      }

  init {
    binding.serviceCode.setOnClickListener {
      adapter.mainActivityInterface.showURL(
          MetlinkURLs.serviceAtStopURL(data.departure.serviceID, data.departure.stopID)
      )
    }
  }

  override fun bind(data: DeparturesViewType.Departure, payloads: List<Any>) {
    this.data = data

    binding.serviceCode.text = data.departure.serviceID

    val routes = adapter.model.routes.value ?: emptyList()

    val dept = data.departure
    binding.routeName.text = routes.find { it.routeID == data.departure.serviceID }?.routeShortName
        ?: data.departure.serviceID

    val cancelled = data.departure.status == StopPredictions.DepartureStatus.CANCELLED

    if (cancelled) {
      binding.routeName.apply {
        paintFlags =
            paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        text = (data.departure.destination.name + " Cancelled")
      }
    } else {
      binding.routeName.apply {
        paintFlags =
            paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        text = if (BuildConfig.DEBUG)
          data.departure.destination.name + if (!data.departure.monitored) "*" else ""
        else
          data.departure.destination.name
      }
    }

    binding.serviceRow.alpha = if (cancelled) .4f else 1f


    // Defaults are reset before the route lookup because holders are recycled; without this, a row
    // could keep the previous route's colours. Unparseable colour strings are swallowed by
    // runCatching, which leaves these defaults in place.
    binding.serviceCode.setBackgroundColor(R.color.colorPrimaryLight.toResourceColour(itemView.context))
    binding.serviceCode.setTextColor(Color.WHITE)

    routes.find { it.routeShortName == data.departure.serviceID }?.let { route ->
      route.routeColor?.let { col ->
        runCatching {
          Color.parseColor("#$col").also { binding.serviceCode.setBackgroundColor(it) }
        }
      }
      route.routeTextColor?.let { col ->
        runCatching {
          Color.parseColor("#$col").also { binding.serviceCode.setTextColor(it) }
        }
      }
    }

    val now = System.currentTimeMillis()

    val dueDate = dept.getDueDate()
    // Minutes until due as a fraction, negative once the due time has passed.
    val timeDiffMM = (dueDate.time - now) / 60000.0

    val due = timeDiffMM <= 2


    binding.due.apply {
      paintFlags = if (cancelled)
        paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
      else
        paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
    }

    // Worked cases: -1 or 1.5 minutes shows "Due"; 7.8 shows "7 mins" because toInt truncates; 45
    // shows the clock time in the NZ zone, lowercased, in the device's 12- or 24-hour style.
    binding.due.text =
        when {
          due -> "Due"

          timeDiffMM <= 30 -> {
            "${timeDiffMM.toInt()} mins"
          }

          else -> {
            timeFormat.format(dueDate).lowercase(Locale.getDefault())
          }
        }
  }
}

private val log: DBLog = LogConfig.GET_LOG(DepartureViewHolder::class.qualifiedName!!) ?: NoOpLog
