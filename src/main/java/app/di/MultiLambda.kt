/*
 * Bundles many small one-argument functions into one class: the kind given to the constructor
 * picks which body invoke runs, and each body casts its argument to the type it expects. The
 * bodies cover walking a throwable's cause chain and its frame classes, reading package names from
 * tiles, apps and rules, grid spans, hex bytes, navigation pop-up options, a retry delay and log
 * lines.
 */
package app.di

import android.util.Log
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.core.preferencesOf
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import app.blocking.InstalledApp
import app.blocking.StorePackages
import app.blocking2.NodeLabels
import logging.LogFormat
import app.settings.prefsResetAtKey
import app.ui.HomeTile
import br.com.brasalix.kidsguardian.feature.monitoring.AppRuleDto
import java.time.Instant
import kotlin.coroutines.CoroutineContext
import kotlin.random.Random
import kotlinx.coroutines.CoroutineDispatcher

class MultiLambda(val kind: Int) : (Any?) -> Any? {
    /**
     * Each cast throws ClassCastException when invoke gets an argument of another type than its
     * kind expects.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> (p1 as Throwable).cause
        1 -> (p1 as Throwable).stackTrace.asSequence()
        2 -> (p1 as StackTraceElement).className
        3 -> !(p1 as NodeLabels).editable
        4 -> { p1 as HomeTile; Unit }
        5 -> (p1 as HomeTile).pkg
        // Makes a lazy-grid item span every column of its line.
        6, 7, 8 -> { p1 as LazyGridItemSpanScope; GridItemSpan(p1.maxLineSpan) }
        9 -> { p1 as SemanticsPropertyReceiver; p1.contentDescription = "Prévia do papel de parede"; Unit }
        // Formats one byte as two lowercase hex digits; a negative byte comes out as its unsigned
        // value, so -1 gives "ff".
        10, 11, 12 -> "%02x".format(p1 as Byte)
        13 -> !(p1 as InstalledApp).isSystem
        14 -> (p1 as InstalledApp).pkg
        15 -> !StorePackages.PLAY_STORE_PACKAGES.contains(p1 as String)
        16 -> { p1 as CorruptionException; Log.e("Guardian.GuardianPrefs", LogFormat.format("guardian_v2 preferences corrupt; reset to empty"), p1); val now = Instant.now().toString(); preferencesOf(prefsResetAtKey to now) }
        // Returns null for a context element that is not a dispatcher, but throws if the argument
        // is not an element at all.
        17 -> { (p1 as CoroutineContext.Element) as? CoroutineDispatcher }
        // Pops the back stack up to and including the "pairing" route; kinds 20 and 22 do the same
        // for "wizard" and "status".
        18 -> { p1 as NavOptionsBuilder; p1.popUpTo("pairing", MultiLambda(19) as PopUpToBuilder.() -> Unit); Unit }
        19 -> { p1 as PopUpToBuilder; p1.inclusive = true; Unit }
        20 -> { p1 as NavOptionsBuilder; p1.popUpTo("wizard", MultiLambda(21) as PopUpToBuilder.() -> Unit); Unit }
        21 -> { p1 as PopUpToBuilder; p1.inclusive = true; Unit }
        22 -> { p1 as NavOptionsBuilder; p1.popUpTo("status", MultiLambda(23) as PopUpToBuilder.() -> Unit); Unit }
        23 -> { p1 as PopUpToBuilder; p1.inclusive = true; Unit }
        24 -> 5000L
        25 -> p1
        // Exponential backoff from 1 s, capped at 30 s, shifted by up to ±50% and clamped to
        // 500..30000 ms; for example, attempt 3 gives 4000, and a jitter of 0.75 adds 0.5 × 2000
        // for 5000 ms.
        26 -> { val attempt = p1 as Int; val jitter = Random.nextDouble(); val rawDelay: Long = 1000L shl (attempt - 1).coerceIn(0, 15); val capDelay: Long = minOf(rawDelay, 30000L); val jitteredMillis = capDelay + ((jitter * 2 - 1) * (capDelay * 0.5)).toLong(); jitteredMillis.coerceIn(500L, 30000L) }
        27 -> { val msg = p1 as String; Log.w("Guardian.NetworkLog", LogFormat.format(msg)); Unit }
        28 -> (p1 as AppRuleDto).packageName
        else -> (p1 as AppRuleDto).id
    }
}
