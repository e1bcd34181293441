/*
 * Checks that the HTTPS server at url presents a public key matching a certificate bundled as a
 * raw resource. run launches an IO coroutine that hashes the bundled certificate's public key into
 * an OkHttp pin and builds a client that enforces that pin for the url's host. It then makes one
 * request and logs a match, a mismatch or an unknown host, together with userId. computePin is
 * called again on that background thread each time run is called.
 */
package security.task

import android.content.Context
import android.util.Base64
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.InputStream
import java.net.URL
import java.net.UnknownHostException
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.UUID
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.Request
import uk.co.obsania.solacelivetracking.R

class ServerCertCheckTask(private val context: Context, val url: String, val userId: UUID) {
    private val connection = URL(url).openConnection() as HttpsURLConnection
    val tag = "ServerCertCheckTask"

    /**
     * SHA-256 pin of the bundled certificate's public key, or an empty string if it cannot be read.
     */
    private fun computePin(): String {
        // The pin stays empty if the certificate cannot be read or parsed. That empty value is
        // then passed on to CertificatePinner.Builder.add.
        var pin = ""

        var stream: InputStream? = null
        try {
            // The raw resource is parsed as one X.509 certificate. Its encoded public key is
            // hashed with SHA-256 and Base64-encoded without line breaks, giving the "sha256/"
            // form that OkHttp pins use.
            stream = context.resources.openRawResource(R.raw.gdig2).buffered()
            val cert = CertificateFactory.getInstance("X.509")
                .generateCertificate(stream) as X509Certificate
            val publicKey = cert.publicKey.encoded
            pin = "sha256/" + Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                .digest(publicKey), Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing the stream in finally releases the resource on both the success path and the
            // failure path.
            stream?.close()
        }

        return pin
    }

    /**
     * Pins the server to the public key of the bundled gdig2 certificate and logs whether
     * a request through the pinned client succeeds.
     */
    fun run() {
        GlobalScope.launch(Dispatchers.IO) {
            // Create the certificate pinner
            var pin = computePin()
            // The pin applies only to the host name of url, so requests to other hosts made with
            // this client are not pinned.
            val certificatePinner = CertificatePinner.Builder()
                .add(URL(url).host, pin)
                .build()

            // Only accept the pinned cert host name
            val client = OkHttpClient.Builder()
                .certificatePinner(certificatePinner)
                .build()

            // Call the server using the pinned cert client
            val request = Request.Builder()
                .url(url)
                .build()

            try {
                client
                    .newCall(request)
                    .execute()
                    .use {
                        // isSuccessful tests for an HTTP status from 200 to 299, so this branch is
                        // reached only after the pinned TLS handshake has already passed.
                        if (it.isSuccessful) {
                            Log.i(tag, "runCertificatePinning: Certificate match found. UserID: $userId")
                        } else
                            Log.i(tag, "runCertificatePinning: Certificate match not found. UserID: $userId")
                    }
            } catch (e: UnknownHostException) {
                // Raised when the host name cannot be resolved, which happens before any
                // certificate is seen.
                Log.i(tag, "runCertificatePinning: UnknownHostException. UserID: $userId")
            } catch (e: SSLPeerUnverifiedException) {
                // OkHttp reports a pin mismatch as SSLPeerUnverifiedException, so this case is
                // logged as no match.
                Log.i(tag, "runCertificatePinning: Certificate match not found. UserID: $userId")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
