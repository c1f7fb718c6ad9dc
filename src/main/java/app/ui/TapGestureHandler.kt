/*
 * Detects taps on the pointer-input scope but passes only a long-press callback, a TapHandler
 * built from the haptic feedback and onTap.
 */
package app.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope

class TapGestureHandler(private val feedback: HapticFeedback, private val onTap: () -> Unit) {
    suspend operator fun invoke(scope: PointerInputScope) {
        val longPressHandler = TapHandler(1, feedback, onTap)
        scope.detectTapGestures(onLongPress = longPressHandler)
    }
}
