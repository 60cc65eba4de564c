/*
 * Declares what fragments need from their host activity. The `mainActivity` extension casts the
 * host to it and throws if the fragment is detached or the host doesn't implement it.
 */
package zalneren.busapp

import android.content.Context
import androidx.fragment.app.Fragment
import zalneren.busapp.models.AppModel

interface MainActivityInterface {

	fun addToHistoryAndShowDepartures(code: String?)

	val appModel: AppModel

	fun showMap(stopCode: String?=null)

	fun showURL(url: String)

	val context : Context
}

val Fragment.mainActivity: MainActivityInterface
	get() = requireActivity() as MainActivityInterface
