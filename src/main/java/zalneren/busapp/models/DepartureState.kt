/*
 * Immutable snapshot of one stop's departure view, with predictions starting at the shared loading
 * marker re-typed through Response.cast.
 */
package zalneren.busapp.models

import zalneren.busapp.gtfs.Stop
import zalneren.busapp.gtfs.rt.Alert
import zalneren.busapp.gtfs.rt.Route
import zalneren.busapp.metlink.Response
import zalneren.busapp.metlink.StopPredictions

data class DepartureState(
  val stopCode: String,
  val stop: Stop = Stop.NO_STOP,
  val routes: List<Route> = emptyList(),
  val showingAlerts: Boolean = false,
  val alerts: List<Alert> = emptyList(),
  val predictions: Response<StopPredictions> = Response.LOADING_BEGIN.cast()
) {

  companion object {
    /**
     * Sentinel with an empty stop code; toString matches it by data-class equality, so any state
     * with an empty code and all defaults prints as NO_STATE.
     */
    val NO_STATE = DepartureState("")
  }

  override fun toString(): String {
    return if (this == NO_STATE) "DepartureState[NO_STATE]" else
      "DepartureState[$stopCode,name=${stop.name}" +
          ",routeCount:${routes.size},showingAlerts=$showingAlerts,alertCount=${alerts.size},${predictions}]"
  }
}
