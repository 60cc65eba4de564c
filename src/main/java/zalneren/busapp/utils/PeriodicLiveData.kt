/*
 * A LiveData that polls a suspending accessor on an IO coroutine in the given scope. It posts each
 * non-null value the acceptor approves, then waits the period, or the retry duration after an
 * exception. The start and stop modes decide how polling runs: it can follow observers becoming
 * active and inactive, begin at construction, end after the first accepted value, or be left to
 * manual start and stop calls.
 */
package zalneren.busapp.utils

import androidx.lifecycle.MutableLiveData

import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

import java.util.concurrent.CancellationException

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * LiveData that periodically fetches a value with [accessor] and posts it when [acceptor] accepts it.
 */
class PeriodicLiveData<T>(
  val lifeCycleScope: CoroutineScope,
  val startMode: StartMode = StartMode.ON_ACTIVE,
  val stopMode: StopMode = StopMode.ON_INACTIVE,
  val period: Duration = 1.minutes,
  val retryDuration: Duration = 5.seconds,
  private val acceptor: (suspend (T) -> Boolean) = { true },
  private val accessor: suspend () -> T?
) : MutableLiveData<T>() {
  private var job: Job? = null

  init {
    when (startMode) {
      StartMode.IMMEDIATELY -> start()
      else -> Unit
    }
  }

  fun start() {
    // Cancelling any earlier job first means a repeated start replaces the polling loop instead of
    // adding a second one.
    stop("Restarting job")

    job = lifeCycleScope.launch(Dispatchers.IO) {
      while (true) {
        runCatching {
          accessor()?.let { x ->
            if (acceptor(x)) {
              postValue(x)
              if (stopMode == StopMode.ON_FIRST_ACCEPTED)
                // This ends the loop, but job still holds the finished Job until stop or start
                // clears it.
                return@launch

            }
          }
        }.exceptionOrNull()?.also { e ->
          if (e is CancellationException) {
            //let the cancellation thing happen
            return@launch
          }
          log.error(e.message, e)
          // An exception leads to a wait of retryDuration (5 s by default); a fetch that succeeds
          // or returns null leads to a wait of period (1 min by default).
          delay(retryDuration)
        } ?: delay(period)
      }
    }
  }

  fun stop(message: String = "Stopping job"): Unit? =
    job?.let { it.cancel(message); job = null }

  override fun onActive() {
    super.onActive()
    if (startMode == StartMode.ON_ACTIVE)
      start()
  }

  override fun onInactive() {
    super.onInactive()
    if (stopMode == StopMode.ON_INACTIVE) {
      stop()
    }
  }

  enum class StartMode {
    ON_ACTIVE, MANUALLY, IMMEDIATELY
  }

  enum class StopMode {
    ON_INACTIVE, MANUALLY, ON_FIRST_ACCEPTED
  }

  companion object {
    private val log: DBLog =
      LogConfig.GET_LOG(PeriodicLiveData::class.qualifiedName!!) ?: NoOpLog
  }
}
