package app.reflect

import java.lang.reflect.Method

/**
 * Reflective lookup of [Throwable.addSuppressed] taking a single [Throwable];
 * null where the runtime doesn't provide it.
 */
internal object ThrowableSuppression {
    @JvmField
    val addSuppressedMethod: Method?

    init {
        val methods = Throwable::class.java.methods
        // Only public methods are searched, and the parameter check skips any other overload; with
        // no match the field stays null.
        addSuppressedMethod = methods.firstOrNull { m ->
            m.name == "addSuppressed" &&
                m.parameterTypes.size == 1 &&
                m.parameterTypes[0] == Throwable::class.java
        }
        methods.firstOrNull { it.name == "getSuppressed" }
    }
}
