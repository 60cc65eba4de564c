/*
 * Renders the header row for each day in the departures list as weekday, day with ordinal suffix
 * and full month name, for example "Tue 22nd March" for a date on the 22nd.
 */
package zalneren.busapp.ui.departures

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import zalneren.busapp.R
import zalneren.busapp.models.DeparturesViewType
import java.text.SimpleDateFormat
import java.util.Calendar

class DayStartViewHolder(
    parent: ViewGroup,
) : StopDeparturesAdapter.DeparturesViewHolder<DeparturesViewType.DepartureDayStart>(
    LayoutInflater.from(parent.context).inflate(R.layout.viewholder_day_start, parent, false)
) {
  override fun bind(data: DeparturesViewType.DepartureDayStart, payloads: List<Any>) {
    val departureDate = data.date

    val cal = Calendar.getInstance().apply {
      time = departureDate
    }

    // Calendar and SimpleDateFormat both use the default time zone, so dom matches the day printed
    // by "d". For example, 12 takes "th" through 11..13, and 22 takes "nd" because 22 % 10 = 2.
    val dom = cal.get(Calendar.DAY_OF_MONTH)

    // ordinal suffix for a day of the month (1st, 2nd, 11th ...)
    val daySuffix : Int.()->String  = {
      when (this) {
        in 11 .. 13 -> "th"
        else -> when (this % 10) {
          1 -> "st"
          2 -> "nd"
          3 -> "rd"
          else -> "th"
        }
      }
    }

    var s = SimpleDateFormat("EEE d").format(departureDate) + "${dom.daySuffix()} "
    s += SimpleDateFormat("MMMM").format(departureDate)
    itemView.findViewById<TextView>(R.id.date).text = s
  }
}
