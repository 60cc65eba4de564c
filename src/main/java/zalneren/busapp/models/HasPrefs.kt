/*
 * Supplies the SharedPreferences that the typed pref classes read and write.
 */
package zalneren.busapp.models

import android.content.SharedPreferences

interface HasPrefs {

  val prefs: SharedPreferences

}
