/*
 * Holds a single candidate's name, which may be null.
 */
package selnerex.com.selnerex.utils

data class Candidate(
    val name: String?
)
