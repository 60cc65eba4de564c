/*
 * Reads and writes a nullable String preference under the enum key's name; an absent key returns
 * defValue, which may be null.
 */
package zalneren.busapp.models

import androidx.core.content.edit

class StringPref<K : Enum<*>>(keyID: K, defValue: String?) :
  BasePref<String?, K>(keyID, defValue) {

  override fun getPrefValue(hasPrefs: HasPrefs): String? {
    return hasPrefs.prefs.getString(keyID.name, defValue)
  }

  override fun setPrefValue(hasPrefs: HasPrefs, value: String?) {
    hasPrefs.prefs.edit { putString(keyID.name, value) }
  }
}
