package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The popup buttons' labels, as HomePopupButtons draws them. */
object ButtonComposables {
    val actionButtonContent: @Composable RowScope.() -> Unit = { Text("Pedir liberação") }
    val dismissButtonContent: @Composable RowScope.() -> Unit = { Text("OK") }
}
