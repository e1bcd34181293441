/*
 * Bundles single sign-on settings with a registration string, and the SSO getters read straight
 * through to the wrapped SSO.
 */
package uk.co.obsania.solacelivetracking.api

data class LoginMetadata(private val sso: SSO, private val registration: String) {
    val SSOEnabled: Boolean
        get() = sso.getEnabled()

    val SSOIssuer: String
        get() = sso.getIssuer()

    fun getRegistration(): String = registration
}
