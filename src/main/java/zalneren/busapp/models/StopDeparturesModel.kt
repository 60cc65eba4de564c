/*
 * Builds the departure board for one stop. It starts from the stops, routes and alerts already
 * held by the shared activity model, then runs one background job that polls live predictions and
 * merges them with the alert, route and alert-visibility flows into a DepartureState. The job
 * starts on construction and in reloadDepartures, which cancels any earlier job first. Prediction
 * failures set the shared error message, and a success clears it.
 */
package zalneren.busapp.models

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import zalneren.busapp.gtfs.Stop
import zalneren.busapp.gtfs.rt.Route
import zalneren.busapp.gtfs.stopAlerts
import zalneren.busapp.metlink
import zalneren.busapp.metlink.Metlink
import zalneren.busapp.metlink.Response
import zalneren.busapp.metlink.StopPredictions
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class StopDeparturesModel(fragment: Fragment, val stopCode: String) : ViewModel() {

    /**
     * requireContext on the next line throws if the fragment is not attached to a context.
     */
    internal val appModel: AppModel = fragment.activityViewModels<AppModel>().value
    private val metlink: Metlink = fragment.requireContext().metlink

    /*
     * The GTFS routes
     */
    val routes: StateFlow<List<Route>> = appModel.routes

    /**
     * Because this flow is one of the combined inputs, each toggle emits a new state while the job
     * is running.
     */
    private val showAlerts = MutableStateFlow(false)

    /**
     * Set by reloadDepartures and cleared only by stopLoading; while it is non-null, an unforced
     * reload returns at once.
     */
    private var loadingJob: Job? = null

    /**
     * Built at once from cached values, falling back to Stop.NO_STOP when the code is not among
     * the cached stops; predictions keep DepartureState's default until the job emits.
     */
    private val _state = MutableStateFlow(
        DepartureState(
            stopCode = stopCode,
            stop = appModel.stops.value.firstOrNull { it.code == stopCode } ?: Stop.NO_STOP,
            routes = appModel.routes.value,
            showingAlerts = showAlerts.value,
            alerts = appModel.serviceAlerts.value.stopAlerts(stopCode)
        )
    )

    val state: StateFlow<DepartureState> = _state

    init {
        reloadDepartures()
    }

    fun toggleAlerts() {
        showAlerts.value = !showAlerts.value
    }


    /**
     * The handler's delays hold it for 10 seconds after a success or a not-modified reply, and for
     * 5 seconds after any other failure. Not-modified replies are never emitted, so the combined
     * state keeps the last predictions it received.
     */
    private fun liveStopPredictions(stopCode: String): Flow<Response<StopPredictions>> =
        metlink.getStopPredictions(stopCode) {
            when (it) {
                is Response.STATE -> emit(it)
                is Response.SUCCESS -> {
                    // The data is tagged with this model's stop code even when it was requested
                    // with a parent station code.
                    it.data.stopCode = this@StopDeparturesModel.stopCode
                    emit(it)
                    delay(predictionsRefreshInterval)
                }

                is Response.FAILURE -> {
                    if (it.notModified) {
                        log.error("Response.FAILURE predictions for ${this@StopDeparturesModel.stopCode} not modified")
                        delay(predictionsRefreshInterval)
                    } else {
                        /*a failure */
                        emit(it)
                        log.error(
                            "Response.FAILURE predictions for ${this@StopDeparturesModel.stopCode} $it"
                        )
                        delay(predictionsRetryOnFailure)
                    }
                }
            }
        }

    fun reloadDepartures(force: Boolean = false) {

        if (loadingJob != null && !force) {
            return
        }

        appModel.errorMessage.value = null

        // Cancelling first means only one collector ever writes _state.
        stopLoading("reloading departures for $stopCode")

        loadingJob = viewModelScope.launch(Dispatchers.IO) {

            val stop = appModel.getStopByCode(stopCode)

            if (stop == null) {
                val msg = "Stop $stopCode not found in database"
                log.error(msg)
                appModel.errorMessage.value = msg
                return@launch
            }


            // When the stop has a parent station, predictions are requested for the station
            // instead.
            val predictionStopCode =
                if (stop.parentStation.isNotEmpty()) stop.parentStation else stopCode

            val predictionsFlow = liveStopPredictions(predictionStopCode)

            val alerts = appModel.serviceAlerts.map { it.stopAlerts(stopCode) }
            // Empty route lists are dropped, so combine waits until routes have loaded.
            val routes = appModel.routes.filter { it.isNotEmpty() }

            // combine emits only after all four flows have emitted once, then again on every
            // change to any of them.
            val combinedFlow = combine(
                predictionsFlow,
                alerts,
                routes,
                showAlerts
            ) { predictions, alerts, routes, showAlerts ->
                DepartureState(
                    stopCode = stopCode,
                    stop = stop,
                    routes = routes,
                    showingAlerts = showAlerts,
                    alerts = alerts,
                    predictions = predictions
                )
            }

            // collect suspends until the job is cancelled; STATE and null predictions leave the
            // error message unchanged.
            combinedFlow.collect {
                when (it.predictions) {
                    is Response.FAILURE -> {
                        appModel.errorMessage.value = "Error: code:${it.predictions.code} ${it.predictions.message}"
                    }

                    is Response.SUCCESS -> appModel.errorMessage.value = null
                    null -> {}
                    is Response.STATE -> {}
                }
                _state.value = it
            }
        }
    }


    /**
     * With no job running, this only logs.
     */
    fun stopLoading(msg: String = "cancelling departures for $stopCode") {
        loadingJob?.let {
            it.cancel(msg)
            log.dinfo("Cancelled departures job")
            loadingJob = null
        } ?: log.derror("departuresJob is null")
    }

    override fun onCleared() {
        log.derror("onCleared() $stopCode")
    }

    companion object {
        private val log: DBLog =
            LogConfig.GET_LOG(StopDeparturesModel::class.qualifiedName!!) ?: NoOpLog

        private val predictionsRefreshInterval: Duration = 10.seconds
        private val predictionsRetryOnFailure: Duration = 5.seconds

        /**
         * NewInstanceFactory can only call a no-argument constructor, so this override passes the
         * fragment and stop code itself; the unchecked cast returns a StopDeparturesModel whatever
         * class is requested.
         */
        class StopDeparturesModelFactory(val fragment: Fragment, val stopCode: String) :
            ViewModelProvider.NewInstanceFactory() {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {

                return StopDeparturesModel(
                    fragment = fragment,
                    stopCode = stopCode
                ) as T
            }
        }
    }
}
