/*
 * Attaches a suppressed exception to a cause through Throwable methods found by reflection, and
 * supplies a default SystemRandom strategy. Both members are open to override.
 */
package app.suppress

import java.lang.reflect.Method

import app.random.SystemRandom
import app.random.SystemRandomImpl

abstract class ExceptionSuppressor {
    // Throwable's suppression methods, looked up reflectively once
    private object SuppressedMethods {
        @JvmField
        val addSuppressedMethod: Method?
        @JvmField
        val getSuppressedMethod: Method?
        init {
            // The object's init runs on first access, so the reflective lookup happens when
            // addSuppressed is first called.
            val methods = Throwable::class.java.methods
            // Matches only an addSuppressed that takes exactly one Throwable. If no method
            // matches, the field stays null.
            addSuppressedMethod = methods.firstOrNull {
                it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
            }
            getSuppressedMethod = methods.firstOrNull { it.name == "getSuppressed" }
        }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When the method is null, the ?. call skips invoke and the exception is not attached.
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    /**
     * Each call builds a new SystemRandomImpl.
     */
    open fun createStrategy(): SystemRandom = SystemRandomImpl()
}
