package app.blocking

/** The icon style of the launcher appearance. */
typealias IconStyle = ThemeStyle
