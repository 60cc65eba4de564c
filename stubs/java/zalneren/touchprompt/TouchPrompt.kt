// Stand-in for the help-prompt library (zalneren.touchprompt), which can't be had here: only the
// two members the app calls, over the SharedPreferences where each prompt records that it was shown.
package zalneren.touchprompt

import android.content.Context
import android.content.SharedPreferences

object TouchPrompt {
  fun getPrefs(context: Context): SharedPreferences =
    context.getSharedPreferences("touch_prompt", Context.MODE_PRIVATE)

  fun clearPrefs(context: Context) = getPrefs(context).edit().clear().apply()
}
