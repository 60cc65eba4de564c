@file:JvmName("MainActivityInterfaceKt")

package zalneren.busapp

import androidx.fragment.app.Fragment

/**
 * Throws if the fragment is not attached or its activity does not implement MainActivityInterface.
 */
val Fragment.mainActivity: MainActivityInterface
	get() = requireActivity() as MainActivityInterface
