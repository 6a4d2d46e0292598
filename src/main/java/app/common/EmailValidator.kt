/*
 * Checks that the whole string matches the platform's email address pattern.
 */
package app.common

import android.util.Patterns

object EmailValidator {
    fun isValidEmail(emailId: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(emailId).matches()
    }
}
