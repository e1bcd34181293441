/*
 * Holds whether single sign-on is enabled, along with an issuer string.
 */
package uk.co.obsania.solacelivetracking.api

data class SSO(private val enabled: Boolean, private val issuer: String) {
    fun getEnabled(): Boolean = enabled

    fun getIssuer(): String = issuer
}
