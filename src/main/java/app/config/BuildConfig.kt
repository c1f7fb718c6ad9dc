package app.config

/** Build settings. The server base URL is read from the "guardian.apiBaseUrl" system property, so a run can point it at a local server. */
object BuildConfig {
    const val DEBUG: Boolean = false

    /**
     * Base of the REST endpoints, the token endpoints and the Socket.IO server; ends with '/'. Read
     * at each use, so each new graph takes the property's current value.
     */
    @JvmStatic
    val API_BASE_URL: String get() = System.getProperty("guardian.apiBaseUrl") ?: "https://launcher.example/"
}
