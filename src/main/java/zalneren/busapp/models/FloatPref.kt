/*
 * Reads and writes a Float preference under the enum key's name, returning defValue when nothing
 * is stored.
 */
package zalneren.busapp.models

import androidx.core.content.edit

class FloatPref<K : Enum<*>>(keyID: K, defValue: Float) :
  BasePref<Float, K>(keyID, defValue) {

  override fun getPrefValue(hasPrefs: HasPrefs): Float {
    return hasPrefs.prefs.getFloat(keyID.name, defValue)
  }

  override fun setPrefValue(hasPrefs: HasPrefs, value: Float) {
    hasPrefs.prefs.edit { putFloat(keyID.name, value) }
  }

}
