package zalneren.busapp.ui

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import zalneren.busapp.NavGraph
import zalneren.busapp.data.FavouriteStop
import zalneren.busapp.ui.departures.StopDeparturesFragment

/**
 * One departures page per favourite stop. Pages are identified by stop code, so they follow the
 * list when stops are added or removed.
 */
class DeparturesPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
  var stops: List<FavouriteStop> = emptyList()
    private set

  fun setData(list: List<FavouriteStop>) {
    stops = list
    // Rebinds all pages after each list change.
    notifyDataSetChanged()
  }

  fun getStopTitle(position: Int) = stops[position].name

  override fun getItemCount() = stops.size

  /**
   * The id is the hash of the stop code, so two codes with equal hashCode would share an item id.
   */
  override fun getItemId(position: Int) = stops[position].code.hashCode().toLong()

  /**
   * Must agree with getItemId, or FragmentStateAdapter drops the pages of stops that are still
   * listed.
   */
  override fun containsItem(itemId: Long) = stops.any { it.code.hashCode().toLong() == itemId }

  override fun createFragment(position: Int): Fragment = StopDeparturesFragment().apply {
    arguments = bundleOf(NavGraph.args.stop_code to stops[position].code)
  }
}
