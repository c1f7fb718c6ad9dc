package app.ui

import app.ui.KeyPatterns.KEY_PATTERN
import app.blocking.IconTheme

private class PruneIconCacheJob(
    private val iconCache: IconLoader,
    private val theme: IconTheme,
    private val catalog: Set<String>,
) {
    /**
     * Clears both in-memory caches before the disk sweep. Returns null when the directory is
     * missing or can't be listed.
     */
    fun prune(): Unit? {
        iconCache.memoryCache.evictAll()
        iconCache.versionCodes.clear()
        return iconCache.cacheDir.listFiles()?.forEach { file ->
            val match = KEY_PATTERN.matchEntire(file.name.removeSuffix(".png"))
            // Keep only files rendered for the current theme, renderer revision 1,
            // a catalog package and its installed version
            val current =
                if (match != null) {
                    val (packageName, versionCode, rendererVersion, themeName) = match.destructured
                    themeName == theme.name &&
                        rendererVersion.toInt() == 1 &&
                        packageName in catalog &&
                        versionCode.toLong() == iconCache.versionCode(packageName)
                } else {
                    // Files whose names don't match the key pattern are deleted too.
                    false
                }
            if (!current) {
                file.delete()
            }
        }
    }
}

/** Drops cached icons of other themes, renderer revisions, versions or unselected packages. */
internal fun pruneIconCache(iconCache: IconLoader, theme: IconTheme, catalog: Set<String>) =
    PruneIconCacheJob(iconCache, theme, catalog).prune()
