/*
 * Top-level JSON shape parsed by Moshi; approximateGroup is null when absent.
 */
package selnerex.com.selnerex.utils

data class RxNormResponse(
    val approximateGroup: ApproximateGroup?
)
