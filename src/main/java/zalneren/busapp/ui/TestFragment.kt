/*
 * A counter demo: TestModel's coroutine raises a counter every second and publishes it through a
 * StateFlow, which TestFragment shows in a TextView while resumed. Counting starts in the model's
 * init and in onStart, and stops in onStop. Each start cancels any running job first.
 */
package zalneren.busapp.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import zalneren.busapp.R
import zalneren.logging.DBLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class TestFragment : Fragment() {
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_test, container, false)
  }

  val model: TestModel by viewModels()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    log.info("onViewCreated() count: ${model.count.value}")

    // Collection is suspended while the fragment is not resumed, and it ends when the view is
    // destroyed.
    viewLifecycleOwner.lifecycleScope.launchWhenResumed {
      model.count.collect { count ->
        log.trace("updating text with $count")
        view.findViewById<TextView>(R.id.test_text).text = "Count is now : $count"
      }
    }
  }

  override fun onStart() {
    super.onStart()
    log.info("onStart()")
    // The first onStart replaces the job started in init, and the count carries on from its
    // current value.
    model.startCollection()
  }

  override fun onPause() {
    super.onPause()
    log.info("onPause()")
  }

  override fun onStop() {
    super.onStop()
    log.info("onStop()")
    model.stopCollection()
  }
}

class TestModel : ViewModel() {

  /**
   * The value is kept across jobs, so a loop stopped after emitting 5 emits 6 next.
   */
  var counter = 0
  private var counterJob: Job? = null

  private val _count = MutableStateFlow(0)
  val count: StateFlow<Int> = _count

  init {
    startCollection()
  }

  override fun onCleared() {
    super.onCleared()
    log.warn("onCleared()")
  }


  fun startCollection() {
    // Cancelling first keeps at most one loop running.
    stopCollection()

    counterJob = viewModelScope.launch {

      log.info("startedCount flow!!!")
      while (true) {
        counter++
        log.trace("emitting $counter ")
        _count.value = counter
        // delay is where cancellation ends the loop.
        delay(1000)
      }
    }.apply {

      // This also runs when the job is cancelled.
      invokeOnCompletion {
        log.warn("counter loop done")
      }
    }
  }

  fun stopCollection() {
    counterJob?.also {
      log.debug("stopping counterJob")
      it.cancel("stopCollection called")
      // Clearing the reference makes a second stop do nothing.
      counterJob = null
    }
  }
}

private val log = DBLog(TestFragment::class)
