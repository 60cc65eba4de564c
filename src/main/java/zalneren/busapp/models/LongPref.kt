/*
 * Reads and writes a Long preference under the enum key's name, returning defValue when the key is
 * unset.
 */
package zalneren.busapp.models

import androidx.core.content.edit

class LongPref<K : Enum<*>>(keyID: K, defValue: Long) :
  BasePref<Long, K>(keyID, defValue) {

  override fun getPrefValue(hasPrefs: HasPrefs): Long {
    return hasPrefs.prefs.getLong(keyID.name, defValue)
  }

  override fun setPrefValue(hasPrefs: HasPrefs, value: Long) {
    hasPrefs.prefs.edit { putLong(keyID.name, value) }
  }
}
