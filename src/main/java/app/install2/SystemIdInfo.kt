/*
 * Holds a work spec id and its generation, paired with a system id.
 */
package app.install2

data class SystemIdInfo(
    val workSpecId: String,
    val generation: Int,
    val systemId: Int
)
