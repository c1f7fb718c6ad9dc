/*
 * Wraps an IconTheme id as a value-compared ElementCollection.
 */
package app.ui

import app.blocking.IconTheme

data class Theme(val id: IconTheme) : ElementCollection
