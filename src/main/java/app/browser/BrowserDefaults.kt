package app.browser

/** Browser packages known before any probe has run. */
object BrowserDefaults {
    val PACKAGES: Set<String> = setOf("com.android.chrome")
}
