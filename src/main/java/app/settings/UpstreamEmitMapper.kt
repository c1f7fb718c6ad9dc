package app.settings

import app.blocking.LauncherAppearance
import kotlinx.coroutines.flow.Flow

/** The stored launcher appearance as it changes. */
typealias UpstreamEmitMapper = Flow<LauncherAppearance>
