/*
 * Models each row of a departures list as a sealed subtype tagged with the ViewHolderCode of its
 * holder. DiffCallback passes DiffUtil's questions to the old item's isTheSame, hasTheSameContents
 * and getChangePayload, so each subtype sets its own identity, equality and payload, and the rest
 * fall back to equals.
 */
package zalneren.busapp.models

import androidx.recyclerview.widget.DiffUtil
import zalneren.busapp.gtfs.rt.Alert
import zalneren.busapp.metlink.StopPredictions
import java.util.Date
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

sealed class DeparturesViewType(val code: ViewHolderCode) {

  enum class ViewHolderCode() {
    STOP,
    NOTICE,
    DEPARTURE,
    DEPARTURE_DAY_START,
    NO_DEPARTURES;

    companion object {
      /**
       * Scans for the matching ordinal, e.g. 2 gives DEPARTURE, so reordering the constants
       * changes what an int means; an unknown int makes first throw NoSuchElementException.
       */
      fun valueOf(ordinal: Int): ViewHolderCode {
        return values().first { it.ordinal == ordinal }
      }
    }
  }

  data class Stop(val state: DepartureState) :
    DeparturesViewType(ViewHolderCode.STOP) {

    /**
     * Any two Stop rows match, so a changed stop updates the one row instead of removing and
     * inserting it.
     */
    override fun isTheSame(other: DeparturesViewType) = other is Stop

    /**
     * The cast holds because DiffUtil compares contents only for items isTheSame has matched.
     */
    override fun hasTheSameContents(other: DeparturesViewType) =
      (other as Stop).let {
        it.state.stop == state.stop && it.state.showingAlerts == state.showingAlerts
      }

    /**
     * Asked only after contents differ; an alerts toggle yields a partial-update payload, while a
     * stop change gives null for a full rebind.
     */
    override fun getChangePayload(newItem: DeparturesViewType) =
      if ((newItem as Stop).state.showingAlerts != state.showingAlerts) {
        "SHOWING_ALERTS"
      } else
        null
  }

  data class Notice(val state: DepartureState, val alert: Alert) :
    DeparturesViewType(ViewHolderCode.NOTICE) {
    /**
     * Only the alert decides identity and contents, so a change in state alone never rebinds a
     * notice.
     */
    override fun isTheSame(other: DeparturesViewType) = other is Notice && other.alert == alert
    override fun hasTheSameContents(other: DeparturesViewType) = (other as Notice).let {
      it.alert == alert
    }
  }

  data class Departure(val state: DepartureState, val departure: StopPredictions.Departure) :
    DeparturesViewType(ViewHolderCode.DEPARTURE) {
    /**
     * As with Notice, state is ignored.
     */
    override fun isTheSame(other: DeparturesViewType) = other is Departure &&
        other.departure == departure

    override fun hasTheSameContents(other: DeparturesViewType) = (other as Departure).let {
      it.departure == departure
    }
  }

  data class DepartureDayStart(val date: Date) : DeparturesViewType(ViewHolderCode.DEPARTURE_DAY_START)

  object NO_DEPARTURES :
    DeparturesViewType(ViewHolderCode.NO_DEPARTURES)

  /**
   * The data class DepartureDayStart matches by date; NO_DEPARTURES matches only itself.
   */
  open fun isTheSame(other: DeparturesViewType) = this == other
  open fun hasTheSameContents(other: DeparturesViewType) = this == other
  open fun getChangePayload(newItem: DeparturesViewType): Any? {
    return null
  }

  object DiffCallback : DiffUtil.ItemCallback<DeparturesViewType>() {

    override fun areItemsTheSame(
      oldItem: DeparturesViewType,
      newItem: DeparturesViewType
    ): Boolean {

      return oldItem.isTheSame(newItem)
    }

    override fun areContentsTheSame(
      oldItem: DeparturesViewType,
      newItem: DeparturesViewType
    ): Boolean {
      return oldItem.hasTheSameContents(newItem)
    }

    override fun getChangePayload(
      oldItem: DeparturesViewType,
      newItem: DeparturesViewType
    ): Any? {
      return oldItem.getChangePayload(newItem)
    }

  }

}

/**
 * Falls back to NoOpLog when GET_LOG returns null.
 */
private val log: DBLog = LogConfig.GET_LOG(DeparturesViewType::class.qualifiedName!!) ?: NoOpLog
