package app.install

/**
 * A target package armed for monitoring.
 *
 * @param armedAtElapsedMs elapsed-realtime timestamp, in ms, at which the target was armed.
 * @param pkg target package name.
 * @param title target display label.
 */
internal data class ArmedTarget(
    val armedAtElapsedMs: Long,
    val installId: String,
    val pkg: String,
    val title: String?,
) {
    /** The install this target belongs to. */
    val id: String get() = installId

    val packageName: String get() = pkg

    /**
     * Hashes the same four fields the data-class equals compares, so equal targets always hash
     * equal.
     */
    override fun hashCode(): Int {
        var result = installId.hashCode()
        result = 31 * result + pkg.hashCode()
        result = 31 * result + armedAtElapsedMs.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        return result
    }

    /**
     * Labelled "Target" and lists installId first, unlike the generated form.
     */
    override fun toString(): String {
        return "Target(installId=$installId, pkg=$pkg, armedAtElapsedMs=$armedAtElapsedMs, title=$title)"
    }
}
