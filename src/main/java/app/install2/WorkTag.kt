/*
 * Pairs a tag with the work spec id it marks.
 */
package app.install2

class WorkTag(@JvmField val tag: String, @JvmField val workSpecId: String)
