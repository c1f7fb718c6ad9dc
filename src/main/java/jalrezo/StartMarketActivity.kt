package jalrezo

import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Log
import logging.LogFormat

/** Starts the market intent; returns false and logs a warning when no activity handles it or
 *  the start is refused. */
internal class StartMarketActivity(private val host : InstallHelper, private val intent: Intent, private val pkg: String) {

    /**
     * Only ActivityNotFoundException and SecurityException become false; any other exception from
     * startActivity reaches the caller.
     */
    operator fun invoke(): Boolean = try {
        host.context.startActivity(intent)

        true
    } catch (e: ActivityNotFoundException) {

        Log.w("Guardian.JalreZo", LogFormat.format("market page for $pkg not found"), e)

        false
    } catch (e: SecurityException) {

        Log.w("Guardian.JalreZo", LogFormat.format("market page for $pkg refused"), e)

        false
    }
}
