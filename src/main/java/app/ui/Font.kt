package app.ui

import app.blocking.FontOption

/** Item de fonte, identificado por [id]. */
data class Font(val id: FontOption) : SettingsItem
