/*
 * Requests a Play Integrity token for the app and then decodes it through the Play Integrity REST
 * API, logging the outcome. requestIntegrityToken is the entry point: it stores a fresh nonce,
 * asks the Play integrity manager for a token, and the Task listeners hand the result to
 * onIntegritySuccess or onIntegrityFailure. On success the token is placed in a decode request,
 * authorised with service-account credentials read from a local file, and decoded inside a
 * GlobalScope coroutine. Errors at each stage are printed or logged instead of returned, so the
 * caller gets no result back.
 */
package security.task

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import com.google.android.play.core.integrity.IntegrityTokenResponse
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.playintegrity.v1.PlayIntegrity
import com.google.api.services.playintegrity.v1.PlayIntegrityRequestInitializer
import com.google.api.services.playintegrity.v1.model.DecodeIntegrityTokenRequest
import com.google.auth.http.HttpCredentialsAdapter
import com.google.auth.oauth2.GoogleCredentials
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.FileInputStream
import java.security.SecureRandom
import java.util.UUID

class PlayIntegrityTask(val context: Context, private val userId: UUID) {
    val tag = "PlayIntegrityTask"
    /**
     * This is lateinit, so reading it before requestIntegrityToken has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var nonce: String
    private val charPool: CharArray = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray()

    /**
     * Builds a 50-character string by drawing each character uniformly from the 62 letters and
     * digits in charPool with SecureRandom.
     */
    private fun randomNonce(): String {
        val random = SecureRandom()
        var nonce = ""
        while (nonce.length < 50) {
            val index = random.nextInt(charPool.size)
            nonce += charPool[index]
        }
        return nonce
    }

    /**
     * Decodes the integrity token through the Play Integrity API and logs the response.
     */
    private fun getTokenResponse(token: String) {
        // The outer try covers building the request and client, including reading
        // credentials.json. If that file is missing or unreadable, the exception is printed here
        // and no decode is attempted.
        try {
            // Create the request
            val integrityTokenRequest = DecodeIntegrityTokenRequest()
            integrityTokenRequest.setIntegrityToken(token)

            // Create the credential object
            val serviceAccountOptions: GoogleCredentials = GoogleCredentials
                .fromStream(FileInputStream("credentials.json"))
            val credentialProvider = HttpCredentialsAdapter(serviceAccountOptions)
            val httpTransport = NetHttpTransport()
            val jsonFactory = GsonFactory()
            val interceptor = PlayIntegrityRequestInitializer()

            // Create the integrity manager
            val integrityManager: PlayIntegrity = PlayIntegrity.Builder(httpTransport, jsonFactory, credentialProvider)
                .setApplicationName("Harbor Guard")
                .setGoogleClientRequestInitializer(interceptor)
                .build()

            // Decode the token
            GlobalScope.launch {
                try {
                    // The blocking execute call runs in an async child that is awaited at once, so
                    // the network call happens on GlobalScope's default dispatcher and not on the
                    // listener's thread.
                    val response = async {
                        integrityManager.v1()
                            .decodeIntegrityToken(context.packageName, integrityTokenRequest)
                            .execute()
                    }.await()

                    Log.d(tag, "getTokenResponse: $response")
                    // Reading the payload always ends with a NullPointerException
                    response.tokenPayloadExternal
                    throw NullPointerException()
                } catch (e: Exception) {
                    // Catches network and API errors from the decode call as well, printing them
                    // without reporting them to the caller.
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Callback when a token is requested successfully.
     */
    private fun onIntegritySuccess(response: IntegrityTokenResponse) {
        Log.d(tag, "run: Integrity token response - Success")
        // The token may be null, and in that case the success is only logged and nothing is
        // decoded.
        val token: String? = response.token()
        token?.let {
            getTokenResponse(it)
        }
    }

    /**
     * Callback when a token is failed to be requested.
     */
    private fun onIntegrityFailure(it: Exception) {
        Log.d(tag, "run: Integrity token response - Failed: " + it.stackTrace)
    }

    /**
     * Requests an integrity token from the Google Play Store.
     */
    fun requestIntegrityToken() {
        // A new nonce is made on every call and overwrites the previous one, so the field holds
        // the nonce of the most recent request.
        nonce = randomNonce()

        // Create an instance of a manager
        val integrityManager = IntegrityManagerFactory.create(context)

        // Request the integrity token by providing a nonce
        val integrityTokenResponse: Task<IntegrityTokenResponse> = integrityManager.requestIntegrityToken(
            IntegrityTokenRequest.builder()
                .setNonce(nonce)
                .build()
        )

        // Handle token success and failure
        integrityTokenResponse.addOnSuccessListener {
            // These listeners run asynchronously when the Task completes, and for a single Task
            // only one of the two fires.
            onIntegritySuccess(it)
        }
        integrityTokenResponse.addOnFailureListener {
            onIntegrityFailure(it)
        }
    }
}
