/*
 * Wraps one string field and exposes it through `value`.
 */
package uk.co.obsania.solacelivetracking.model

data class Rendered(private val rendered: String) {
    val value: String
        get() = rendered
}
