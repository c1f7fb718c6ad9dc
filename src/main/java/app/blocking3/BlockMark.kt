/*
 * Records the instant a block began together with its BlockState, as a value type.
 */
package app.blocking3

import app.blocking.BlockState
import java.time.Instant

data class BlockMark(val since: Instant, val state: BlockState)
