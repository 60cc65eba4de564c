/*
 * Each binding looks up its views with findViewById once, in its constructor, and keeps them in
 * non-null fields. A layout missing one of those ids therefore throws when the binding is built
 * rather than later. Each companion's inflate goes through inflateLayout and hands the view to
 * bind, which casts it to the root type the class expects. The activity bindings inflate with no
 * parent; the others take a parent and an attach flag.
 */
package zalneren.busapp.databinding

// The view bindings that Android's build would generate from the layouts: one class per layout,
// with its root and the views the code uses.

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import zalneren.busapp.R

/**
 * Inflates with attachToRoot false so the parent only supplies layout params, then adds the view
 * itself when asked. This way the returned view is always the layout's root, never the parent that
 * LayoutInflater returns when it attaches. Passing attachToParent true with a null parent throws
 * at parent!!.
 */
private fun inflateLayout(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attachToParent: Boolean): View =
  inflater.inflate(layout, parent, false).also { if (attachToParent) parent!!.addView(it) }

class ActivityMainBinding(val root: LinearLayout) {
  val toolbar: Toolbar = root.findViewById(R.id.toolbar)
  val navHostFragment: FragmentContainerView = root.findViewById(R.id.nav_host_fragment)

  companion object {
    fun inflate(inflater: LayoutInflater) = bind(inflateLayout(inflater, R.layout.activity_main, null, false))
    // Throws ClassCastException if the activity_main root is not a LinearLayout; the same holds
    // for every bind that casts.
    fun bind(view: View) = ActivityMainBinding(view as LinearLayout)
  }
}

class ActivityTestBinding(val root: LinearLayout) {
  val toolbar: Toolbar = root.findViewById(R.id.toolbar)
  val searchText: EditText = root.findViewById(R.id.search_text)
  val btnTest1: Button = root.findViewById(R.id.btn_test1)

  companion object {
    fun inflate(inflater: LayoutInflater) = bind(inflateLayout(inflater, R.layout.activity_test, null, false))
    fun bind(view: View) = ActivityTestBinding(view as LinearLayout)
  }
}

class DeparturesFragmentBinding(val root: LinearLayout) {
  val tabs: TabLayout = root.findViewById(R.id.tabs)
  val pager: ViewPager2 = root.findViewById(R.id.pager)

  companion object {
    fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
      bind(inflateLayout(inflater, R.layout.departures_fragment, parent, attachToParent))
    fun bind(view: View) = DeparturesFragmentBinding(view as LinearLayout)
  }
}

class StopDeparturesBinding(val root: SwipeRefreshLayout) {
  /**
   * The root is itself the SwipeRefreshLayout, exposed under a second name for callers.
   */
  val swipeRefreshLayout: SwipeRefreshLayout = root
  val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)

  companion object {
    fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
      bind(inflateLayout(inflater, R.layout.stop_departures, parent, attachToParent))
    fun bind(view: View) = StopDeparturesBinding(view as SwipeRefreshLayout)
  }
}

/**
 * The root is taken as any View, so this layout's root type is not constrained.
 */
class ViewholderStopBinding(val root: View) {
  val stopImage: ImageView = root.findViewById(R.id.stop_image)
  val stopName: TextView = root.findViewById(R.id.stop_name)
  val stopDetail: TextView = root.findViewById(R.id.stop_detail)
  val alertContainer: View = root.findViewById(R.id.alert_container)
  val alertIcon: ImageView = root.findViewById(R.id.alert_icon)
  val alertText: TextView = root.findViewById(R.id.alert_text)

  companion object {
    fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
      bind(inflateLayout(inflater, R.layout.viewholder_stop, parent, attachToParent))
    fun bind(view: View) = ViewholderStopBinding(view)
  }
}

class ViewholderNoticeBinding(val root: View) {
  val icon: ImageView = root.findViewById(R.id.icon)
  val header: TextView = root.findViewById(R.id.header)
  val title: TextView = root.findViewById(R.id.title)
  val description: TextView = root.findViewById(R.id.description)
  val dates: TextView = root.findViewById(R.id.dates)
  val url: TextView = root.findViewById(R.id.url)

  companion object {
    fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
      bind(inflateLayout(inflater, R.layout.viewholder_notice, parent, attachToParent))
    fun bind(view: View) = ViewholderNoticeBinding(view)
  }
}

class ViewholderServiceBinding(val root: LinearLayout) {
  /**
   * The row is the root LinearLayout, exposed under a second name.
   */
  val serviceRow: LinearLayout = root
  val serviceCode: TextView = root.findViewById(R.id.service_code)
  val routeName: TextView = root.findViewById(R.id.route_name)
  val due: TextView = root.findViewById(R.id.due)

  companion object {
    fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
      bind(inflateLayout(inflater, R.layout.viewholder_service, parent, attachToParent))
    fun bind(view: View) = ViewholderServiceBinding(view as LinearLayout)
  }
}

/**
 * The layout is a single TextView, so there are no child fields and root is the view to fill.
 */
class ViewholderNoDeparturesBinding(val root: TextView) {
  companion object {
    fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
      bind(inflateLayout(inflater, R.layout.viewholder_no_departures, parent, attachToParent))
    fun bind(view: View) = ViewholderNoDeparturesBinding(view as TextView)
  }
}
