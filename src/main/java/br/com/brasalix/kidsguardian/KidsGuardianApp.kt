/*
 * Application class that owns the Hilt singleton component. When created, it injects itself,
 * installs a crash handler and launches the legacy preferences migration on the app scope. The
 * crash handler gets the policy gateway, the wallpaper repository, the screen view model and the
 * lock-screen state store from the component. It also gets the default handler that was in place
 * before it.
 */
package br.com.brasalix.kidsguardian

import android.app.Application
import app.di.ComponentWrapper
import app.di.CrashBreaker
import app.di.MigratorCoroutine
import app.di.SingletonComponentImpl
import app.guardian.policy.DpmGateway
import app.install.FileStateStore
import app.install.ScreenViewModel
import app.settings.LegacyPrefsMigrator
import app.settings.WallpaperRepository
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The application: owns the singleton component, installs the crash breaker and runs the legacy migration. */
class KidsGuardianApp : Application(), GeneratedComponentManagerHolder {
    /**
     * ApplicationComponentManager creates the component lazily and then keeps it, so every
     * generatedComponent call returns the same graph.
     */
    private val componentManager = ApplicationComponentManager(ComponentWrapper(this, 0))

    lateinit var migrator: LegacyPrefsMigrator

    override fun componentManager(): GeneratedComponentManager<*> = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate() {
        super.onCreate()
        // The cast requires the generated component to be SingletonComponentImpl; any other type
        // throws ClassCastException here.
        val graph = generatedComponent() as SingletonComponentImpl
        graph.injectKidsGuardianApp(this)
        // The previous default handler is read before it is replaced, and is handed to
        // CrashBreaker so it stays reachable.
        Thread.setDefaultUncaughtExceptionHandler(
            CrashBreaker(
                this,
                graph.dpmGatewayProvider.get() as DpmGateway,
                graph.wallpaperRepositoryProvider.get() as WallpaperRepository,
                graph.screenViewModelProvider.get() as ScreenViewModel,
                graph.lockScreenBreakerProvider.get() as FileStateStore,
                Thread.getDefaultUncaughtExceptionHandler(),
            ),
        )
        (graph.appScopeProvider.get() as CoroutineScope).launch { MigratorCoroutine(this@KidsGuardianApp)() }
    }
}
