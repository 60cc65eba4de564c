/*
 * Stores a Double preference as its string form under the enum key's name and parses it back on
 * read, giving defValue when the key is absent.
 */
package zalneren.busapp.models

import androidx.core.content.edit

class DoublePref<K : Enum<*>>(keyID: K, defValue: Double) :
  BasePref<Double, K>(keyID, defValue) {

  override fun getPrefValue(hasPrefs: HasPrefs): Double {
    return hasPrefs.prefs.getString(keyID.name, null)?.toDouble() ?: defValue
  }

  override fun setPrefValue(hasPrefs: HasPrefs, value: Double) {
    hasPrefs.prefs.edit { putString(keyID.name, value.toString()) }
  }
}
