package app.ui

/** A personalization change the child asks for: a [Font], [Icons], [Theme] or [Wallpaper]. */
interface AppRequest

typealias ElementCollection = AppRequest

typealias SettingsItem = AppRequest
