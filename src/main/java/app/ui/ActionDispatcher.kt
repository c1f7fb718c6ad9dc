/*
 * ActionDispatcher packs many small UI and system actions into one no-argument function. The
 * integer kind given at construction picks the action, and the untyped receiver is cast to the
 * type that kind expects. Most kinds act for their side effects and return Unit, while kinds 11
 * and 13 return a Boolean. Kind 13 and the fallback branch use the same test of whether the app's
 * blocking accessibility service is enabled: the first only reports it, the second writes the
 * secure settings to turn it back on. A receiver of the wrong type for its kind fails with a
 * ClassCastException at the cast.
 */
package app.ui

import android.content.ComponentName
import android.content.Intent
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.install.ChromeChecker
import app.install.DialerPackages
import logging.LogFormat
import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity
import br.com.brasalix.kidsguardian.feature.launcher.SiteBlockActivity
import br.com.brasalix.kidsguardian.feature.launcher.SupervisorLockActivity
import br.com.brasalix.kidsguardian.feature.updates.UpdateWorker
import br.com.brasalix.kidsguardian.feature.monitoring.IntegrityMonitor
import kotlinx.coroutines.launch

/**
 * The receiver and kind must match: kind 8 needs a SupervisorLockActivity, and kind 13 needs an
 * IntegrityMonitor. Any kind outside 0 to 13, negative values included, falls into the re-enable
 * branch, which also casts to IntegrityMonitor.
 */
class ActionDispatcher(private val receiver: Any?, private val kind: Int) : Function0<Any?> {
        /**
         * Kinds 11 and 13 return early from inside the when; every other branch falls through to
         * the final return of Unit.
         */
        public override operator fun invoke(): Any? {
            when (kind) {
                0 -> {
                    val activity = receiver as HomeActivity
                    // An explicit class name in the app's own package makes the intent start that
                    // screen directly instead of being resolved by action.
                    val intent = Intent()
                        .setClassName(activity.packageName, "br.com.brasalix.kidsguardian.ui.MainActivity")
                    activity.launchIntent(intent)
                }

                1 -> {
                    (receiver as GuardianViewModel).back()
                }

                2 -> {
                    (receiver as GuardianViewModel).navigate(Screen.CodeEntry)
                }

                3 -> {
                    // Agenda a instalação imediata da atualização. A flag
                    // [overrideUpdatePending] impede toques duplicados.
                    val viewModel = receiver as GuardianViewModel
                    if (viewModel.overrideUpdatePending.compareAndSet(false, true)) {
                        val updates = viewModel.updates
                        // The worker gets install_now = true in its input data and runs only once
                        // updates.constraints are met.
                        val request = OneTimeWorkRequest.Builder(UpdateWorker::class.java)
                            .setConstraints(updates.constraints)
                            .setInputData(workDataOf("install_now" to true))
                            .build()
                        // With this unique name and KEEP, a request already enqueued or running
                        // under the name stays and the new one is dropped, a second guard beside
                        // the flag.
                        WorkManager.getInstance(updates.context)
                            .enqueueUniqueWork("guardian_update_install_now", ExistingWorkPolicy.KEEP, request)
                        // The wait runs in viewModelScope, so it is cancelled when the view model
                        // is cleared.
                        viewModel.viewModelScope.launch { viewModel.awaitInstallNow() }
                    }
                }

                4 -> {
                    (receiver as GuardianViewModel).navigate(Screen.Personalize)
                }

                5 -> {
                    (receiver as GuardianViewModel).back()
                }

                6 -> {
                    (receiver as HomeViewModel).requestResult.value = null
                }

                7 -> {
                    (receiver as SiteBlockActivity).returnHome()
                }

                8 -> {
                    val activity = receiver as SupervisorLockActivity
                    // dialerPackage may return null; then no launch is tried and the fallback
                    // message below is shown.
                    val dialer = DialerPackages.dialerPackage(activity)
                    var launched = false
                    if (dialer != null) {
                        // runCatching turns a throwing startActivity, such as one with no
                        // ACTION_DIAL handler in that package, into launched = false after logging
                        // a warning.
                        launched = runCatching {
                            activity.startActivity(Intent(Intent.ACTION_DIAL).setPackage(dialer))
                        }
                            .onFailure {
                                Log.w("Guardian.SupervisorLock", LogFormat.format("dialer unavailable"), it)
                            }
                            .isSuccess
                    }
                    // Covers both cases, a null dialer and a failed start.
                    if (!launched) {
                        activity.getLockViewModel().message.value = "Discador indisponível"
                    }
                }

                // Kinds 9 and 10 do the same thing.
                9 -> {
                    (receiver as LifecycleHolder).setStatePaused()
                }

                10 -> {
                    (receiver as LifecycleHolder).setStatePaused()
                }

                11 -> {
                    // True when the checker reports the browser as not enabled.
                    return !(receiver as ChromeChecker).isChromeEnabled()
                }

                12 -> {
                    val manager = receiver as JalreZoManager
                    // tryEmit does not suspend and its Boolean result is ignored, so a signal that
                    // cannot be accepted at that moment is lost.
                    manager.pendingCheck.tryEmit(Unit)
                    manager.statusCheck.tryEmit(Unit)
                }

                13 -> {
                    val monitor = receiver as IntegrityMonitor
                    // True only when the global accessibility switch reads 1 (a missing setting
                    // counts as 0) and the app's blocking service component is among the enabled
                    // services.
                    return Settings.Secure.getInt(monitor.context.contentResolver, "accessibility_enabled", 0) == 1 &&
                        monitor.enabledServices().contains(
                            ComponentName(
                                monitor.context.packageName,
                                "br.com.brasalix.kidsguardian.feature.blocking.AppBlockerAccessibilityService"
                            )
                        )
                }

                else -> {
                    // Reativa o serviço de acessibilidade quando o app pode escrever nas configurações seguras.
                    val monitor = receiver as IntegrityMonitor
                    val context = monitor.context
                    // 0 equals PERMISSION_GRANTED; without the permission the branch does nothing
                    // and logs nothing.
                    if (context.checkSelfPermission("android.permission.WRITE_SECURE_SETTINGS") == 0) {
                        // Any exception from reading or writing the settings is caught and logged
                        // here, so the caller never sees it.
                        runCatching {
                            // A missing setting is treated as an empty string.
                            val current = Settings.Secure.getString(
                                context.contentResolver,
                                "enabled_accessibility_services"
                            ) ?: ""
                            // The service is appended only when it is absent, so repeated calls
                            // add no duplicate entries.
                            if (!monitor.enabledServices().contains(
                                    ComponentName(
                                        context.packageName,
                                        "br.com.brasalix.kidsguardian.feature.blocking.AppBlockerAccessibilityService"
                                    )
                                )
                            ) {
                                val service = ComponentName(
                                    context.packageName,
                                    "br.com.brasalix.kidsguardian.feature.blocking.AppBlockerAccessibilityService"
                                ).flattenToString()
                                // The setting is a colon-separated list: a current value "a/.S"
                                // becomes "a/.S:" plus the service, and a blank current value is
                                // replaced by the service alone.
                                Settings.Secure.putString(
                                    context.contentResolver,
                                    "enabled_accessibility_services",
                                    if (!current.isBlank()) "$current:$service" else service
                                )
                            }
                            // This is written even when the service was already listed, so the
                            // global switch ends up on in both cases.
                            Settings.Secure.putInt(context.contentResolver, "accessibility_enabled", 1)
                            Log.i("Guardian.Integrity", LogFormat.format("accessibility re-enabled"))
                        }.onFailure {
                            Log.w("Guardian.Integrity", LogFormat.format("accessibility re-enable failed"), it)
                        }
                    }
                }
            }
            return Unit
        }
    }
