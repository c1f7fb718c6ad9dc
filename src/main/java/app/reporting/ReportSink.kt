package app.reporting

/** Receives a one-off report, tagged with the stored status text (null when unknown). */
fun interface ReportSink {
    suspend fun report(tag: String?)
}
