/*
 * Builds the settings screen from the preferences XML and wires the help-prompt switch to the
 * flags stored in TouchPrompt's prefs. Switching it on clears those flags; switching it off writes
 * true for every key that was stored when the screen was built.
 */
package zalneren.busapp.ui

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import zalneren.busapp.R
import zalneren.logging.DBLog
import zalneren.touchprompt.TouchPrompt

class SettingsFragment : PreferenceFragmentCompat() {
  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    setPreferencesFromResource(R.xml.preferences, rootKey)


    (findPreference<SwitchPreferenceCompat>(
        getString(zalneren.busapp.common.R.string.pref_key_clear_help)
    ))?.apply {
      // The switch is set unchecked each time the screen is built, whatever was stored before.
      isChecked = false

      // The keys are read once here, so switching off marks only the keys that existed when the
      // screen was built.
      val helpCodes = TouchPrompt.getPrefs(requireContext()).all.keys
      log.debug("helpCodes: $helpCodes")

      // Switching on clears the help prompt prefs, switching off marks every known prompt as shown
      onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->

        if (newValue == true) {
          log.debug("clearing help prefs")
          TouchPrompt.clearPrefs(requireContext())
        } else {
          log.info("marking help done")

          TouchPrompt.getPrefs(requireContext()).edit()
              .also { ed ->
                helpCodes.forEach {
                  ed.putBoolean(it, true)
                }
              }.apply()
        }

        // Returning true lets the switch accept and store its new state.
        true
      }
    }
  }
}

private val log = DBLog(SettingsFragment::class)
