/*
 * Holds a fixed set of three block reasons, built once when the class loads.
 */
package app.ui;

import app.blocking.BlockReason;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class BlockReasons {

    public final static Set REASONS = SetsKt.setOf(BlockReason.OUTSIDE_TIME_WINDOW, BlockReason.TIME_LIMIT_REACHED, BlockReason.APP_LIMIT_REACHED);

}
