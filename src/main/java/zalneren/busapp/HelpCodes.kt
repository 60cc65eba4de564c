/*
 * Defines a fixed set of help codes as enum constants, each a distinct identifier.
 */
package zalneren.busapp

enum class HelpCodes {
	MAP_GPS_BUTTON,
	SEARCH_BUTTON,
	MAP_BUTTON,
	EXTERNAL_BROWSER,
	CREATE_SHORTCUT,
	BUS_STOP_LIST,
	MAP_STOP_TAP,
	DRAG_TO_REORDER_LIST,
	SWIPE_TO_REMOVE,
	VIEW_SERVICE_IN_BROWSER,
	VIEW_STOP_IN_BROWSER_2,
	SWIPE_TO_OTHERS,
	EDIT_STOP_NAME,
	LONG_PRESS_HERE_TO_RENAME
}
