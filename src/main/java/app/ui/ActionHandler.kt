/*
 * One callable object serves several unrelated callbacks: the constructor's kind picks a branch in
 * invoke, and target holds whatever that branch acts on. Each kind must therefore be paired with a
 * target of the type its branch casts to, or invoke throws ClassCastException.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.IntSize
import app.guardian.policy.DpmGateway
import app.permission.SpecialPermission

internal class ActionHandler(
    private val target: Any,
    private val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? =
        when (kind) {
            0 -> {
                (target as MutableIntState).intValue = (p1 as IntSize).height
            }
            // Only the key auto_time triggers an action; any other string is ignored and yields
            // Unit.
            1 -> {
                if ((p1 as String) == "auto_time") {
                    (target as DpmGateway).setAutoTime()
                } else Unit
            }
            2 -> {
                val context = target as Context
                val permission = p1 as SpecialPermission
                // A failed launch, such as no activity handling the intent, falls back to general
                // settings; a second failure is swallowed.
                runCatching {
                    val intent = permissionIntent(context, permission).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }.onFailure {
                    // Fall back to the general settings screen when the specific one can't be opened
                    runCatching { context.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                }
                Unit
            }
            3 -> {
                (p1 as SemanticsPropertyReceiver).contentDescription = target as String
            }
            else -> (target as Map<String, String>)[p1 as String] ?: p1
        }
}
