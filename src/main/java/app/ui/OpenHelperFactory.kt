/*
 * This class does two jobs: it creates SQLite open helpers whose database lives in the no-backup
 * directory, and it handles a picked-content result for the home screen's personalize view model.
 * onActivityResult casts the stored context to HomeActivity, while create only passes it into the
 * new configuration.
 */
package app.ui

import android.content.Context
import android.net.Uri
import androidx.lifecycle.viewModelScope
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity
import kotlinx.coroutines.launch

class OpenHelperFactory(val context: Context) : SupportSQLiteOpenHelper.Factory {
        fun onActivityResult(result: Any?) {
            val activity = context as HomeActivity
            val uri = result as Uri?
            val viewModel = activity.personalizeViewModel
            val pending = viewModel.pendingPick
            // pendingPick is cleared before the uri is checked, so a cancelled pick with a null
            // uri still discards the pending target.
            if (pending != null) {
                viewModel.pendingPick = null
                if (uri != null) {
                    viewModel.viewModelScope.launch { viewModel.applyPick(uri, pending) }
                }
            }
        }

        override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
            val callback = configuration.callback
            val name = configuration.name
            // require throws IllegalArgumentException for a null or empty name.
            require(!name.isNullOrEmpty()) {
                "Must set a non-null database name to a configuration that uses the no backup directory."
            }
            // Banco no diretório sem backup, aceitando perda de dados na recuperação.
            return FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration(context, name, callback, true, true)
            )
        }
    }
