/*
 * Holds a sign-up payload of seven strings, including a password and an OTP. Every constructor
 * property is private, so the values can be read only through the getters, which return them
 * unchanged.
 */
package uk.co.obsania.solacelivetracking.api

data class Registration(
    private val username: String,
    private val firstname: String,
    private val surname: String,
    private val email: String,
    private val phone: String,
    private val password: String,
    private val otp: String
) {
    fun getUsername(): String = username

    fun getFirstname(): String = firstname

    fun getSurname(): String = surname

    fun getEmail(): String = email

    fun getPhone(): String = phone

    fun getPassword(): String = password

    fun getOTP(): String = otp
}
