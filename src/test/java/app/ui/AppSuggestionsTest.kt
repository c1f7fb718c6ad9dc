/*
 * Tests suggestApps and isUnblocked, which choose suggestions from usage, the device plan, the
 * installed list and the known tiles. When the kids app is installed it comes first, then apps
 * follow by falling usage, filled up to five in all. Anything hidden, temporarily blocked, in a
 * BLOCKED category, carrying a block reason on its tile or missing from the known tiles is left
 * out.
 */
package app.ui

import app.blocking.AppDescriptor
import app.blocking.AppMode
import app.blocking.BlockReason
import app.blocking.DeviceBudget
import app.blocking.DevicePlan
import app.blocking.HiddenBlock
import app.blocking.InstalledApp
import app.blocking.TemporaryBlock
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AppSuggestionsTest {
    private val kids = "com.example.kidsapp"
    private fun installed(vararg pkgs: String) = pkgs.map { InstalledApp(it, it.uppercase(), false, null) }
    /**
     * Wraps the maps in LinkedHashMap and supplies an empty budget, so each test states only the
     * blocks and categories it needs.
     */
    private fun plan(states: Map<String, app.blocking.BlockState> = emptyMap(), categories: Map<String, AppMode> = emptyMap()) =
        DevicePlan(LinkedHashMap(states), LinkedHashMap(categories), DeviceBudget(emptyMap()))

    @Test
    fun suggestionsPutTheKidsAppFirstThenMostUsedAndSkipBlocked() {
        val pkgs = listOf("a", "b", "c", "d", "e", "f", kids)
        val installed = installed(*pkgs.toTypedArray())
        val known = pkgs.map { AppInfo(it, it.uppercase(), null) }
        val blocked = plan(mapOf("c" to TemporaryBlock(null)))
        val usage = mapOf("c" to Duration.ofHours(3), "e" to Duration.ofHours(2), "d" to Duration.ofHours(1), "a" to Duration.ZERO)
        val result = suggestApps(usage, blocked, AppDescriptor(installed, emptySet()), known, installed).map { it.pkg }
        // c is blocked despite its top usage. e, d and a follow in falling usage, then b, which
        // has none, completes the five and f is cut.
        assertEquals(listOf(kids, "e", "d", "a", "b"), result)
    }

    @Test
    fun isUnblockedRulesOutHiddenTemporaryAndBlockedCategoryOnly() {
        val plan = plan(mapOf("h" to HiddenBlock(), "t" to TemporaryBlock(BlockReason.APP_BLOCKED)), mapOf("b" to AppMode.BLOCKED, "l" to AppMode.LIMITED))
        assertFalse(isUnblocked("h", plan))
        assertFalse(isUnblocked("t", plan))
        assertFalse(isUnblocked("b", plan))
        // A LIMITED category still counts as unblocked; only BLOCKED rules an app out.
        assertTrue(isUnblocked("l", plan))
        // With no plan, every package counts as unblocked.
        assertTrue(isUnblocked("h", null))
    }

    @Test
    fun withNoCatalogTheInstalledListIsSuggestedUnblockedWithTheKidsAppFirst() {
        val installed = installed("a", "h", "b", "c", "d", "e", kids)
        val result = suggestApps(emptyMap(), plan(mapOf("h" to HiddenBlock())), AppDescriptor(emptyList(), emptySet()), emptyList(), installed)
        // Without known tiles the installed list is used in its own order. h is dropped as hidden,
        // and e misses the five-entry cut.
        assertEquals(listOf(kids, "a", "b", "c", "d"), result.map { it.pkg })
        assertEquals(AppInfo("a", "A", null), result[1])
    }

    @Test
    fun aTileWithABlockReasonOrMissingFromTheGridIsNotSuggested() {
        val installed = installed("a", "b", "c")
        val known = listOf(AppInfo("a", "A", BlockReason.TIME_LIMIT_REACHED), AppInfo("b", "B", null))
        val usage = mapOf("a" to Duration.ofHours(1), "c" to Duration.ofHours(2))
        val result = suggestApps(usage, null, AppDescriptor(installed, emptySet()), known, installed)
        // a carries a block reason on its tile and c, though most used, has no tile, so only b
        // remains.
        assertEquals(listOf("b"), result.map { it.pkg })
    }

    @Test
    fun nothingInstalledSuggestsNothing() {
        assertEquals(emptyList<AppInfo>(), suggestApps(emptyMap(), null, AppDescriptor(emptyList(), emptySet()), emptyList(), emptyList()))
    }
}
