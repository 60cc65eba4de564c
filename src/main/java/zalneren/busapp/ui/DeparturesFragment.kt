/*
 * Shows departures for the favourite stops in a swipeable pager with tabs, opening on the stop
 * whose code is passed in the fragment arguments. The view binding exists only between
 * onCreateView and onDestroyView, so the handlers check it before use. onViewCreated collects the
 * favourite-stop flow, and each emission rebuilds the tab mediator, gives the list to the pager
 * adapter, then scrolls to the requested stop. The remove, map and shortcut menu actions each act
 * on the stop shown on the current page.
 */
package zalneren.busapp.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import zalneren.busapp.BuildConfig
import zalneren.busapp.R
import zalneren.busapp.common.R as CommonR
import zalneren.busapp.databinding.DeparturesFragmentBinding
import zalneren.busapp.mainActivity
import zalneren.busapp.models.AppModel
import zalneren.busapp.utils.ShortcutUtils
import zalneren.util.resource.toResourceColour
import kotlinx.coroutines.launch
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

class DeparturesFragment : Fragment() {
  /**
   * Throws if the arguments lack a "stopCode" string.
   */
  private val stopCode: String
    get() = requireArguments().getString("stopCode")!!
  private var _binding: DeparturesFragmentBinding? = null
  private val binding: DeparturesFragmentBinding
    get() = _binding!!

  lateinit var pagerAdapter: DeparturesPagerAdapter

  private val appModel: AppModel by lazy {
    mainActivity.appModel
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): LinearLayout {
    log.debug("onCreateView()")

    _binding = DeparturesFragmentBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDestroyView() {
    log.debug("onDestroyView()")
    super.onDestroyView()
    _binding = null
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(true)
  }


  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.departures, menu)
  }


  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // A menu item can be selected after the view is destroyed; returning false leaves the item
    // unhandled.
    if (_binding == null) return false

    return when (item.itemId) {
      R.id.action_remove -> {
        removeCurrentStop()
        true
      }

      R.id.action_map -> {
        // getOrNull covers a page index outside the stop list, such as an empty list; the click is
        // still consumed.
        val stop = pagerAdapter.stops.getOrNull(binding.pager.currentItem) ?: return true
        mainActivity.showMap(stop.code)
        true
      }

      R.id.action_shortcut -> {
        val stop = pagerAdapter.stops.getOrNull(binding.pager.currentItem) ?: return true
        // Runs in the fragment's scope rather than the view's, so the shortcut request is not tied
        // to the view's lifetime.
        lifecycleScope.launch {
          ShortcutUtils.createShortcut(requireActivity(), stop)
        }

        true
      }

      else -> {
        super.onOptionsItemSelected(item)
      }
    }
  }

  private fun removeCurrentStop() {
    if (_binding == null) return

    val stop = pagerAdapter.stops.getOrNull(binding.pager.currentItem) ?: return
    log.info("removeCurrentStop() $stop")

    appModel.removeFavouriteStop(stop)

    showSnackBar("Stop ${stop.code} removed") {
      setActionTextColor(R.color.colorAccent.toResourceColour(requireContext()))
      // Undo re-adds the same stop object, which makes the favourites flow emit again and rebuild
      // the pages.
      setAction(CommonR.string.lbl_undo) { appModel.addFavouriteStop(stop) }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    log.info("onViewCreated() $stopCode")

    pagerAdapter = DeparturesPagerAdapter(this)

    try {
      // Logs the stop code and rethrows, so a binding failure still crashes.
      _binding?.pager?.adapter = pagerAdapter
    } catch (ex: Throwable) {
      log.error("error getting binding at $stopCode", ex)
      throw ex
    }

    var tabLayoutMediator: TabLayoutMediator? = null

    // Collection is bound to the view lifecycle, so it stops in onDestroyView.
    viewLifecycleOwner.lifecycleScope.launch {
      appModel.favouriteStops.collect { recentStops ->
        if (_binding == null) return@collect

        // This is -1 when the requested stop is not a favourite, and the scroll below then falls
        // back to page 0.
        val stopIndex = recentStops.indexOfFirst { it.code == stopCode }

        if (BuildConfig.DEBUG) {
          log.info("recentStops: ${recentStops.joinToString() { "${it.code}:${it.name}" }} stopIndex:$stopIndex")
        }

        // The mediator is held outside the collector so that each emission detaches the old one
        // first, leaving only one linking the tabs to the pager.
        tabLayoutMediator?.detach()
        tabLayoutMediator = TabLayoutMediator(binding.tabs, binding.pager) { tab, position ->
          tab.text = pagerAdapter.getStopTitle(position)
        }
        tabLayoutMediator?.attach()

        pagerAdapter.setData(recentStops)

        // Posting delays the scroll until the pager has handled the new data. If the view is
        // destroyed first, the elvis branch logs instead.
        view.post {
          _binding?.pager?.setCurrentItem(if (stopIndex != -1) stopIndex else 0, true)
            ?: log.error("No binding for $stopCode")
        }
      }
    }

    _binding?.pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
      override fun onPageSelected(position: Int) {
        log.trace("onPageSelected() $position")
      }
    })
  }


}

/**
 * This file-level logger is named after the adapter class and falls back to NoOpLog when LogConfig
 * returns null.
 */
private val log: DBLog = LogConfig.GET_LOG(DeparturesPagerAdapter::class.qualifiedName!!) ?: NoOpLog
