package app.blocking

/** The plan state of one package: [HiddenBlock], [TemporaryBlock] or [JalreZo]. */
interface BlockState

/** No block: the package is neither hidden nor suspended. */
object JalreZo : BlockState
