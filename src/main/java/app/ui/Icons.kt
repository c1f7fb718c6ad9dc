/*
 * Wraps a ThemeStyle as an ElementCollection that compares by value.
 */
package app.ui

import app.blocking.ThemeStyle

data class Icons(val style: ThemeStyle) : ElementCollection
