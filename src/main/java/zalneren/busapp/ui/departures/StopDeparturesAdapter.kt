/*
 * Keeps a RecyclerView list of a stop header, alert notices, day dividers and departures in step
 * with successive DepartureState values. setState copies the current list, edits it using the
 * difference from previousState and the predictions response, then passes it to submitList, which
 * diffs through DeparturesViewType.DiffCallback. Each item's code ordinal serves as its view type,
 * which onCreateViewHolder maps back to a holder. The first accepted state adds the header at
 * index 0, which later steps overwrite in place.
 */
package zalneren.busapp.ui.departures

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import zalneren.busapp.MainActivityInterface
import zalneren.busapp.databinding.ViewholderNoDeparturesBinding
import zalneren.busapp.databinding.ViewholderNoticeBinding
import zalneren.busapp.databinding.ViewholderServiceBinding
import zalneren.busapp.databinding.ViewholderStopBinding
import zalneren.busapp.gtfs.Stop
import zalneren.busapp.metlink.Response
import zalneren.busapp.models.DepartureState
import zalneren.busapp.models.DeparturesViewType
import zalneren.busapp.models.StopDeparturesModel
import zalneren.logging.DBLog
import java.util.Calendar
import java.util.TimeZone

private val log = DBLog(StopDeparturesAdapter::class)

class StopDeparturesAdapter(
  val model: StopDeparturesModel,
  val mainActivityInterface: MainActivityInterface
) :
  ListAdapter<DeparturesViewType, StopDeparturesAdapter.DeparturesViewHolder<DeparturesViewType>>(
    DeparturesViewType.DiffCallback
  ) {

  // The out variance lets every holder be returned as DeparturesViewHolder<DeparturesViewType>.
  // @UnsafeVariance allows T in bind, so a holder must only receive items of the code it was
  // created for.
  abstract class DeparturesViewHolder<out T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(data: @UnsafeVariance T, payloads: List<Any>)
  }

  var stop: DeparturesViewType.Stop? = null

  override fun getItemViewType(position: Int): Int {
    // The ordinal is turned back into a code by ViewHolderCode.valueOf(Int), so the two must
    // agree.
    return getItem(position).code.ordinal
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewTypeCode: Int
  ): DeparturesViewHolder<DeparturesViewType> {

    return when (DeparturesViewType.ViewHolderCode.valueOf(viewTypeCode)) {
      DeparturesViewType.ViewHolderCode.STOP -> ViewholderStopBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false
      ).let { StopViewHolder(it, this) }

      DeparturesViewType.ViewHolderCode.NOTICE -> ViewholderNoticeBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false
      ).let { NoticeViewHolder(it, this) }
      DeparturesViewType.ViewHolderCode.DEPARTURE -> ViewholderServiceBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false
      ).let { DepartureViewHolder(it, this) }
      DeparturesViewType.ViewHolderCode.DEPARTURE_DAY_START -> DayStartViewHolder(parent)
      DeparturesViewType.ViewHolderCode.NO_DEPARTURES -> ViewholderNoDeparturesBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false
      ).let { NoDeparturesViewHolder(it, this) }

    }
  }

  override fun onBindViewHolder(
    holder: DeparturesViewHolder<DeparturesViewType>,
    position: Int
  ) {
    TODO("Not yet implemented")
  }

  override fun onBindViewHolder(
    holder: DeparturesViewHolder<DeparturesViewType>,
    position: Int,
    payloads: MutableList<Any>
  ) {
    val item = getItem(position)
    holder.bind(item, payloads)
  }


  // Null until the first accepted state, meaning no stop header has been added yet.
  var previousState: DepartureState? = null

  fun setState(state: DepartureState) {
    log.dinfo("setState() $state")

    val data = mutableListOf<DeparturesViewType>()
    data.addAll(currentList)

    // Returns before submitList and before previousState is updated, so neither the shown list nor
    // previousState changes.
    if (state.stop == Stop.NO_STOP) {
      return
    }

    // A first state adds the header. Afterwards, header and notices are rebuilt only when
    // showingAlerts flips.
    previousState.also { prev ->
      when {
        prev == null -> data.add(DeparturesViewType.Stop(state))

        prev.showingAlerts != state.showingAlerts -> {
          log.dtrace("showingAlerts is ${state.showingAlerts}")
          // Index 0 is the header added by the first call.
          data[0] = DeparturesViewType.Stop(state)
          data.removeAll { it is DeparturesViewType.Notice }

          if (state.showingAlerts) {
            // Notices go at the end, but a SUCCESS below removes and re-appends departure rows, so
            // those then follow the notices.
            data.addAll(state.alerts.map { DeparturesViewType.Notice(state, it) })
          }
        }
      }
    }

    when (val response = state.predictions) {
      is Response.STATE -> {
        data[0] = DeparturesViewType.Stop(state)
      }

      is Response.FAILURE -> {
        log.error("Should handle the failure here")
      }

      is Response.SUCCESS -> {
        val stopPredictions = response.data
        //very brute force

        data.removeAll {  //remove days starts and predictions so we can add new ones
          it is DeparturesViewType.DepartureDayStart
              || it is DeparturesViewType.Departure
              || it is DeparturesViewType.NO_DEPARTURES
        }

        // Day boundaries follow the "NZ" zone, not the device zone.
        val cal = Calendar.getInstance(TimeZone.getTimeZone("NZ"))

        // Starting from today means today's departures get no divider. With today at 120 and
        // departures on days 120, 120, 121, the result is two rows, a divider for 121, then one
        // row.
        var day = cal[Calendar.DAY_OF_YEAR]

        stopPredictions.departures.forEach { departure ->
          cal.time = departure.getDueDate()

          cal[Calendar.DAY_OF_YEAR].let {
            if (it != day) {
              day = it
              data.add(DeparturesViewType.DepartureDayStart(cal.time))
            }
          }
          data.add(DeparturesViewType.Departure(state, departure))

        }
        log.dtrace("departure count: ${data.count { it != null }}")
        // An empty prediction list yields a single NO_DEPARTURES row.
        if (stopPredictions.departures.isEmpty())
          data.add(DeparturesViewType.NO_DEPARTURES)
      }
    }
    previousState = state
    submitList(data)
  }


  // Held only while attached and cleared on detach.
  private var recyclerView: RecyclerView? = null

  override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
    super.onAttachedToRecyclerView(recyclerView)
    this.recyclerView = recyclerView
  }

  override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
    super.onDetachedFromRecyclerView(recyclerView)
    this.recyclerView = null
  }
}
