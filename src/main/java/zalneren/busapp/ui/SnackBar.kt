package zalneren.busapp.ui

import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

/**
 * Shows a Snackbar on the fragment's view, set up by block.
 */
fun Fragment.showSnackBar(message: String, block: Snackbar.() -> Unit = {}) =
  Snackbar.make(requireView(), message, Snackbar.LENGTH_LONG).apply(block).show()
