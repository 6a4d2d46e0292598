/*
 * Reports whether the given email passes EmailValidator.isValidEmail's check.
 */
package selnerex.com.selnerex.activities

import app.common.EmailValidator

class EmailValidationCheck(private val email: String) {

    suspend fun run(): Boolean {
        return EmailValidator.isValidEmail(email)
    }
}
