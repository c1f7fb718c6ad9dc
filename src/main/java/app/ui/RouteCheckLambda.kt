package app.ui

import java.time.Instant

/** True when either value is missing or the token is blank. */
val IncompleteRouteLambda: suspend (String?, String?) -> Boolean = { api, token ->
    api == null || token == null || token.isBlank()
}

/** A requested maintenance route falls back to home once its end time is missing or reached. */
val MaintenanceRouteLambda: suspend (Route, Instant?) -> Route = { requested, until ->
    val now = Instant.now()
    if (requested == Route.Maintenance && (until == null || !now.isBefore(until))) Route.Home else requested
}

/**
 * Keeps argument order: the first set becomes the pair's first element.
 */
val SetPairLambda: suspend (Set<*>, Set<*>) -> Pair<Set<*>, Set<*>> = { first, second ->
    Pair(first, second)
}
