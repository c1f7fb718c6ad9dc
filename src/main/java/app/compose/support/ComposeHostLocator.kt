/*
 * Finds the back-press dispatcher owner for the current composition. It tries an explicitly
 * provided composition local first, then the view tree, and then the context chain.
 */
package app.compose.support

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.OnBackPressedDispatcherOwner as BackPressOwner
import androidx.activity.findViewTreeOnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView

object ComposeHostLocator {
    /**
     * Its default comes from NullProviderLambda, so reading it outside any provider yields null
     * instead of throwing.
     */
    @JvmField
    val LocalHostCallbacks: ProvidableCompositionLocal<BackPressOwner?> =
        compositionLocalOf<BackPressOwner?>(defaultFactory = NullProviderLambda.NULL_PROVIDER)

    @Composable
    fun findHost(): BackPressOwner? {
        val explicit = LocalHostCallbacks.current
        if (explicit != null) return explicit
        val view = LocalView.current
        val viaView = view.findViewTreeOnBackPressedDispatcherOwner()
        if (viaView != null) return viaView
        // só percorre ContextWrappers; um contexto que não é wrapper encerra a busca
        var ctx: Context? = LocalContext.current
        while (ctx is ContextWrapper) {
            if (ctx is BackPressOwner) return ctx
            ctx = ctx.baseContext
        }
        // Null when no source gives an owner, so callers must handle a missing host.
        return null
    }
}
