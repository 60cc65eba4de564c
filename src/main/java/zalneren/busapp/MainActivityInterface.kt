package zalneren.busapp

import android.content.Context
import zalneren.busapp.models.AppModel

/**
 * Fragments reach the hosting activity through this interface rather than a concrete activity
 * class.
 */
interface MainActivityInterface {

	fun addToHistoryAndShowDepartures(code: String?)

	val appModel: AppModel

	fun showMap(stopCode: String?=null)

	fun showURL(url: String)

	val context : Context
}
