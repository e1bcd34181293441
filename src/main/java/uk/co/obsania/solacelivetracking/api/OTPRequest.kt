/*
 * Holds an immutable username, email and type, which can be read only through explicit getters.
 */
package uk.co.obsania.solacelivetracking.api

data class OTPRequest(
    private val username: String,
    private val email: String,
    private val type: String
) {
    fun getUsername(): String = username

    fun getEmail(): String = email

    fun getType(): String = type
}
