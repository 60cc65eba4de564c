/*
 * Reads and writes an Int preference under the enum key's name, returning defValue when the key is
 * unset.
 */
package zalneren.busapp.models

import androidx.core.content.edit

class IntPref<K : Enum<*>>(keyID: K, defValue: Int) :
  BasePref<Int, K>(keyID, defValue) {

  override fun getPrefValue(hasPrefs: HasPrefs): Int {
    return hasPrefs.prefs.getInt(keyID.name, defValue)
  }

  override fun setPrefValue(hasPrefs: HasPrefs, value: Int) {
    hasPrefs.prefs.edit { putInt(keyID.name, value) }
  }
}
