/*
 * Footer text plus flags: install possible now, install in progress.
 */
package app.ui

data class UpdateFooter(val text: String, val canInstallNow: Boolean, val installing: Boolean)
