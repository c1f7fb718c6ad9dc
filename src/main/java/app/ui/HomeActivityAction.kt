package app.ui

import android.content.Intent
import android.provider.Settings
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity
import br.com.brasalix.kidsguardian.feature.updates.UpdateWorker
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The maintenance panel's actions on the home activity, by [variant]: 1 opens the Guardian's own screens, 2 the
 * system settings, any other value runs an update check now.
 */
class HomeActivityAction(private val activity: HomeActivity, private val variant: Int) : () -> Unit {
    override fun invoke() {
        when (variant) {
            1 -> ActionDispatcher(activity, 0)()
            2 -> activity.launchIntent(Intent(Settings.ACTION_SETTINGS))
            else -> WorkManager.getInstance(activity).enqueue(
                OneTimeWorkRequest.Builder(UpdateWorker::class.java).setConstraints(activity.homeViewModel.updates.constraints).build(),
            )
        }
    }
}

/**
 * Bound no-argument references; [variant] selects the target, run as ActionDispatcher runs it: 0 opens the Guardian's
 * own screens from the home activity, 1 is GuardianViewModel.back.
 */
class ScreenMethodReference(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val variant: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any? {

    override fun invoke(): Any? = ActionDispatcher(receiver, variant)()
}
