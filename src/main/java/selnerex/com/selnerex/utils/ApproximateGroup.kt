/*
 * Holds an optional list of Candidate entries that form one group.
 */
package selnerex.com.selnerex.utils

data class ApproximateGroup(
    val candidate: List<Candidate>?
)
