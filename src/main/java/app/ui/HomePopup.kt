package app.ui

/**
 * A null title drops the dialog's title slot.
 */
data class HomePopup(val title: String?, val text: String, val requestFor: HomeTile?)
