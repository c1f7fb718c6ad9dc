package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda

/**
 * Bodies of the compiler-made singleton lambdas that LockComposables, LaunchComposables and HomeComposables wrap. The
 * project keeps neither these bodies nor anything that draws those holders, so each is the empty content of its
 * slot (homeLambda1 a button's row content, the others a plain slot).
 */
object ComposableSingletons {
    @JvmField val lockLambda1: @Composable () -> Unit = {}
    @JvmField val lockLambda2: @Composable () -> Unit = {}
    @JvmField val lockLambda3: @Composable () -> Unit = {}
    @JvmField val lockLambda4: @Composable () -> Unit = {}
    @JvmField val launchLambda1: @Composable () -> Unit = {}
    @JvmField val homeLambda1: @Composable RowScope.() -> Unit = {}
}

/** The two button slots LockComposables wraps (lambda3, lambda4); like ComposableSingletons, their bodies are not kept. */
object ButtonSingletons {
    @JvmField val buttonLambda1: @Composable RowScope.() -> Unit = {}
    @JvmField val buttonLambda2: @Composable RowScope.() -> Unit = {}
}

/** The app-request dialog's dismiss label, drawn by its button frame (LauncherSlotLambda 1). */
object HomeInstallUiSingletons {
    private val cancelLabel: @Composable RowScope.() -> Unit = { Text("Cancelar") }

    /** The compiler makes the label a ComposableLambda singleton; the frame takes it as one. */
    @JvmField val buttonLabel = cancelLabel as ComposableLambda
}
