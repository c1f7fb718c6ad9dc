/*
 * Pairs pkg with its display label and a nullable BlockReason.
 */
package app.ui

import app.blocking.BlockReason

data class HomeTile(val pkg: String, val label: String, val blockedReason: BlockReason?)
