package logging

/** Formats a message before it reaches Log.*: line breaks and other control characters become spaces. */
object LogFormat {
    private val control = Regex("\\p{Cntrl}")

    @JvmStatic
    fun format(message: String): String = message.replace(control, " ")
}
