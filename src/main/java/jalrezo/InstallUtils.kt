package jalrezo

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object InstallUtils {
    /** Why [url] may not be downloaded from (not a URL, or not HTTPS), or null when it may. */
    fun validateUrl(url: String): String? {
        val parsed = url.toHttpUrlOrNull() ?: return "URL inválida"
        return if (parsed.isHttps) null else "somente https é aceito"
    }
}
