/*
 * Shared activity state built from the local stop database and three repeating network requests.
 * At creation the model publishes the stored stop list, then polls for stops, routes and service
 * alerts. Each success replaces the matching StateFlow and clears errorMessage; each failure other
 * than not-modified sets errorMessage. Searches, stop lookups and favourite changes run in
 * viewModelScope, so they all stop when the model is cleared.
 */
package zalneren.busapp.models

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import zalneren.busapp.data.FavouriteStop
import zalneren.busapp.data.busRepository
import zalneren.busapp.data.favourites
import zalneren.busapp.gtfs.FeedMessage
import zalneren.busapp.gtfs.Stop
import zalneren.busapp.gtfs.rt.Route
import zalneren.busapp.metlink
import zalneren.busapp.metlink.RequestFlowEmitter
import zalneren.busapp.metlink.Response
import zalneren.logging.DBLog
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * The app's shared data: the stop list, routes and service alerts, kept loaded from Metlink while
 * the model lives, the favourite stops, stop search and the last error.
 */
class AppModel(application: Application) : AndroidViewModel(application) {
  private val repository = application.busRepository
  private val favourites = application.favourites
  private val metlink = application.metlink

  private val _stops = MutableStateFlow<List<Stop>>(emptyList())
  val stops: StateFlow<List<Stop>> = _stops

  private val _routes = MutableStateFlow<List<Route>>(emptyList())
  val routes: StateFlow<List<Route>> = _routes

  private val _serviceAlerts = MutableStateFlow(FeedMessage.NO_MESSAGE)
  val serviceAlerts: StateFlow<FeedMessage> = _serviceAlerts

  private val _results = MutableStateFlow<List<Stop>>(emptyList())
  val results: StateFlow<List<Stop>> = _results

  /**
   * Public and mutable: MainActivity writes its own "not found" message here, and the next
   * successful poll clears whatever is set.
   */
  val errorMessage = MutableStateFlow<String?>(null)

  val favouriteStops: Flow<List<FavouriteStop>> = favourites.favourites().map { it.stops }

  init {
    // Stored stops are published first so a list exists before the first network reply. Stop
    // polling starts only afterwards, so the older stored list can never overwrite a network
    // result.
    viewModelScope.launch {
      _stops.value = repository.stopSearch("")
      poll(metlink::getStops) {
        // The database is updated before the flow, so code reacting to the new list can already
        // look its stops up by code through the repository.
        repository.updateStops(it)
        _stops.value = it
      }
    }
    // Routes and alerts each poll in their own coroutine, alongside the stop load.
    poll(metlink::getRoutes) { _routes.value = it }
    poll(metlink::getServiceAlerts) { _serviceAlerts.value = it }
  }

  /**
   * Collects a Metlink request flow, waiting refreshInterval after each result and retryInterval
   * after a failure; a not-modified reply keeps the data there is.
   */
  private fun <T> poll(
    request: (RequestFlowEmitter<T>) -> Flow<Response<T>>,
    onSuccess: suspend (T) -> Unit
  ) = viewModelScope.launch {
    // The emitter runs inside the request flow: it emits the response to the collector below and
    // then waits, so the next request starts only after the delay. For example, a success waits 5
    // minutes, a failure waits 5 seconds, and a not-modified failure waits 5 minutes. A STATE
    // response adds no delay.
    request { response ->
      emit(response)
      when {
        response is Response.SUCCESS -> delay(refreshInterval)
        response is Response.FAILURE -> delay(if (response.notModified) refreshInterval else retryInterval)
      }
    }.collect { response ->
      when (response) {
        is Response.SUCCESS -> {
          onSuccess(response.data)
          errorMessage.value = null
        }
        is Response.FAILURE -> if (!response.notModified) {
          log.error("load failed: $response")
          errorMessage.value = "Error: code:${response.code} ${response.message}"
        }
        is Response.STATE -> {}
      }
    }
  }

  suspend fun getStopByCode(code: String): Stop? = repository.getStop(code)

  fun performSearch(text: String) {
    viewModelScope.launch {
      // Empty text clears the results without running a query.
      _results.value = if (text.isEmpty()) emptyList() else repository.stopSearch(text)
    }
  }

  /**
   * Fire-and-forget: the caller is not told when the stop has been stored.
   */
  fun addFavouriteStop(stop: FavouriteStop) {
    viewModelScope.launch { favourites.add(stop) }
  }

  fun removeFavouriteStop(stop: FavouriteStop) {
    viewModelScope.launch { favourites.remove(stop) }
  }

  companion object {
    private val log = DBLog(AppModel::class)
    private val refreshInterval = 5.minutes
    private val retryInterval = 5.seconds
  }
}
