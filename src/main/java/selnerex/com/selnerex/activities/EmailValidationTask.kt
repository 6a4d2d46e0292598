/*
 * Returns EmailValidator.isValidEmail's verdict on the email supplied at construction.
 */
package selnerex.com.selnerex.activities

import app.common.EmailValidator

class EmailValidationTask(
    private val email: String
) {

    suspend fun run(): Boolean {
        return EmailValidator.isValidEmail(email)
    }
}
