package app.blocking2

/** Text and identifiers read from one accessibility-tree node. */
data class NodeLabels(
    val text: CharSequence?,
    val contentDescription: CharSequence?,
    val viewId: String?,
    val packageName: String?,
    val editable: Boolean,
)
