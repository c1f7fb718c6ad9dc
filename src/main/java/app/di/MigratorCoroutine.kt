/*
 * Runs the app's migrator, suspending until migrate returns.
 */
package app.di

import br.com.brasalix.kidsguardian.KidsGuardianApp

class MigratorCoroutine(val app: KidsGuardianApp) {

    suspend operator fun invoke() {
        app.migrator.migrate()
    }
}
