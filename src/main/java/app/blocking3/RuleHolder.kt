package app.blocking3

/** A rule that applies to one package. */
interface RuleHolder {
    val pkg: String
}
