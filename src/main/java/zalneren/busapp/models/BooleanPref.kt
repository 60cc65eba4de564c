/*
 * Boolean delegate keyed by keyID.name, so renaming the enum constant orphans stored values;
 * defValue covers an absent key.
 */
package zalneren.busapp.models

class BooleanPref<K : Enum<*>>(keyID: K, defValue: Boolean) : BasePref<Boolean, K>(keyID, defValue) {

  override fun getPrefValue(hasPrefs: HasPrefs): Boolean {
    return hasPrefs.prefs.getBoolean(keyID.name, defValue)
  }

  override fun setPrefValue(hasPrefs: HasPrefs, value: Boolean) {
    hasPrefs.prefs.edit().putBoolean(keyID.name, value).apply()
  }
}
