/*
 * Runs a two-step sign-in screen: the user enters a username, and a login-metadata request decides
 * whether to show a password field, a single-sign-on web view fragment, a registration fragment or
 * an error. Password login hashes the password two ways and sends both hashes in a UserApi task.
 * When that task completes, the screen reads the stored auth code and the Realm session record,
 * and opens the home screen only if both exist. The userApi field and the metadataRequestPending
 * flag stop requests from overlapping. SSO results arrive through the LoginCallback methods, which
 * remove the fragment before acting.
 */
package uk.co.obsania.solacelivetracking

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import app.dialog.MessageDialog
import app.geofence.AuditLogger
import app.geofence.NetworkUtils
import app.model.LoginSessionSettings
import com.google.android.material.textfield.TextInputLayout
import com.jalverex.android.task.CallbackTask
import com.jalverex.android.task.HttpStatusException
import com.jalverex.android.task.TaskCallback
import io.realm.Realm
import java.security.MessageDigest
import java.util.Formatter
import java.util.UUID
import uk.co.obsania.solacelivetracking.db.SolaceDB
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import uk.co.obsania.solacelivetracking.api.ApiClient
import uk.co.obsania.solacelivetracking.api.ApiManager
import uk.co.obsania.solacelivetracking.api.LoginMetadata
import uk.co.obsania.solacelivetracking.api.LoginMetadataApiService
import uk.co.obsania.solacelivetracking.api.OnResponse
import uk.co.obsania.solacelivetracking.api.RegistrationType
import uk.co.obsania.solacelivetracking.api.UserApi
import uk.co.obsania.solacelivetracking.model.UserRegisterInfo
import java.nio.charset.StandardCharsets

/**
 * The activity itself is the focus listener for both text fields, the callback for the UserApi
 * task and the result callback for the SSO fragment.
 */
class ActivityLogin : CustomThemeActivity(), View.OnFocusChangeListener, TaskCallback, SsoWebViewFragment.LoginCallback {

    private lateinit var usernameField: EditText
    private lateinit var successView: TextView
    private lateinit var usernameClearButton: Button
    private lateinit var passwordInputLayout: TextInputLayout
    private lateinit var passwordField: EditText
    private lateinit var loginErrorView: TextView
    private lateinit var loginButton: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var logoutButton: Button
    /**
     * Holds the trimmed username captured in loginClicked. The password handler and
     * saveRegisterDetails use it with !!, so they depend on loginClicked having run first.
     */
    private var username: String? = null
    /**
     * Non-null only while a credential login task is running. onPause and onAsyncTaskFinished set
     * it back to null, and updateLoginButtonState reads it to choose between the busy and idle
     * button states.
     */
    private var userApi: UserApi? = null

    /**
     * Filled by saveRegisterDetails and exposed through getRegisterInfo; nothing in this activity
     * clears it.
     */
    private var registerInfo: UserRegisterInfo? = null
    private var hashedPassword : String? = null
    private var legacyPasswordHash: String? = null
    /**
     * True from the moment loginClicked starts a metadata request until any of that request's
     * three callbacks runs. While it is true, further login taps are ignored.
     */
    private var metadataRequestPending = false


    private val tag = "ActivityLogin"

    /**
     * Created once in onCreate and reused, so the remove calls in the SSO callbacks act on the
     * same instance that showSsoFragment added.
     */
    private lateinit var ssoFragment: SsoWebViewFragment
    private lateinit var registerFragment: RegisterFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initToolbar()

        usernameField = findViewById(R.id.usernameText)
        passwordInputLayout = findViewById(R.id.passwordTextInputLayout)
        passwordField = findViewById(R.id.passwordText)
        loginErrorView = findViewById(R.id.loginError)
        loginButton = findViewById(R.id.loginButton)
        progressBar = findViewById(R.id.progressBar)
        logoutButton = findViewById(R.id.logoutButton)
        usernameClearButton = findViewById(R.id.usernameClearButton)

        usernameField.apply {
            onFocusChangeListener = this@ActivityLogin
            setupClearButtonWithAction()
        }
        passwordField.onFocusChangeListener = this

        successView  = findViewById(R.id.successText)
        // Removing the state list animator drops the button's default elevation and press
        // animation.
        loginButton.stateListAnimator = null

        if(intent.extras?.getBoolean("fromRegisterSuccess") == true ) {
            successView.text = "Registration successful, please login"
            successView.visibility = View.VISIBLE
        }

        ssoFragment = SsoWebViewFragment(this)
        registerFragment = RegisterFragment()
        // userApi is still null here, so this hides the progress bar and enables the button.
        updateLoginButtonState()

        toolbarActionBar?.let {
            setActionBarTitle("Login")
            it.setDisplayHomeAsUpEnabled(true)
        }
        applyThemeColors()
    }

    @SuppressLint("ClickableViewAccessibility")
    fun EditText.setupClearButtonWithAction() {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (editable?.isNotEmpty() == true) {
                    usernameClearButton.visibility = View.VISIBLE
                    usernameClearButton.setOnClickListener {
                        // Clearing returns the screen to the username step: the password field is
                        // hidden, the name becomes editable again and the error text is cleared.
                        setText("")
                        passwordInputLayout.visibility = View.GONE
                        loginErrorView.text = ""
                        usernameField.isEnabled = true
                        loginButton.text = getString(R.string.login_buttonText_continue)
                        // showLoginForm replaces the button's click listener with password
                        // submission, so this line restores the username step's handler.
                        loginButton.setOnClickListener {
                            loginClicked(loginButton)
                        }
                        usernameField.requestFocus()
                    }
                } else {
                    usernameClearButton.visibility = View.GONE
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) loginErrorView.text = ""
    }

    override fun onStart() {
        super.onStart()
        val intent = intent
        if(intent != null) {
            // setIntent(null) below makes the intent null on later starts, so these dialogs appear
            // at most once per launch intent.
            if (intent.getBooleanExtra("com.solaceglobal.invalidUser", false)) {
                showInvalidUserDialog()
            }
            else if (intent.getBooleanExtra("com.solaceglobal.security", false)) {
                // This branch runs only if Launcher returns a stored username. It prefills the
                // field through the dialog helper and shows the logout button.
                Launcher.getUsername()?.let {
                    loginErrorView.text = getString(R.string.login_error_no_password)
                    showReenterPasswordDialog(it)
                    loginButton.text = getString(R.string.login_buttonText_continue)
                    logoutButton.visibility = View.VISIBLE
                }
            }
            setIntent(null) // Reset intent so dialog isn't shown on resume
        }
    }

    override fun onPause() {
        // Detaching the callback before cancelling means no task result reaches a paused activity.
        // After userApi is cleared, updateLoginButtonState shows the idle state.
        userApi?.let {
            it.setCallback(null)
            it.cancel(true)
            userApi = null
        }
        updateLoginButtonState()
        super.onPause()
    }

    override fun onAsyncTaskFinished(task: CallbackTask, exception: Exception?) {
        // userApi is cleared before anything else, so the button is re-enabled whatever the
        // outcome.
        userApi!!.setCallback(null)
        userApi = null
        updateLoginButtonState()

        // Success is judged by what the task leaves behind: an auth code in secure preferences and
        // a LoginSessionSettings row in Realm.
        val authCode = SecurePreferencesManager(this).getAuthCode()
        var sessionId : UUID? = null
        // use closes the Realm instance. The session id is copied out as a UUID before that
        // happens; UUID.fromString throws if the stored string is malformed.
        Realm.getInstance(SolaceDB.getConfig()).use {
            val loginSessionSettings = it.where(LoginSessionSettings::class.java).findFirst()
            loginSessionSettings?.let { lss ->
                sessionId = UUID.fromString(lss.sessionId)
            }
        }


        if (exception != null) {
            // HTTP 400 is shown as a credentials error. Any other exception is logged and reported
            // as unexpected.
            val message = if (exception is HttpStatusException && exception.statusCode == 400) {
                getString(R.string.login_error)
            }
            else {
                Log.d(tag, "onAsyncTaskFinished: " + exception.message)
                getString(R.string.login_error_unexpected)
            }
            loginErrorView.text = message
        }
        else {
            // Both values must be present. A task that finishes without an exception but leaves
            // either value missing still shows the login error.
            if (authCode != null && sessionId != null) {
                updateLoginButtonState()
                Launcher.launchHome(this, sessionId!!, AuditLogger.AuditAction.LOGIN, true, true)
                finish()
            }
            else {
                loginErrorView.text = getString(R.string.login_error)
            }
        }
    }

    fun loginWithCredentials(username: String, password: String) {
        // Both hashes are lowercase hex. The first is the 64-character SHA-256 of the password.
        // The legacy hash is the SHA-256 of the 40-character SHA-1 hex text, so it is also 64
        // characters.
        hashedPassword = sha256Hex(password)
        // Legacy hash: SHA-256 of the SHA-1 hex digest
        legacyPasswordHash = sha256Hex(sha1Hex(password))
        // Either hash is null only if computing the digest threw an exception.
        if (hashedPassword == null || legacyPasswordHash == null) {
            loginErrorView.text = getString(R.string.error_unexpected)
            return
        }
        val jsonObject = JSONObject().apply {
            put("username", username)
            put("password", this@ActivityLogin.hashedPassword)
            put("legacyPassword256", this@ActivityLogin.legacyPasswordHash)
        }
        userApi = UserApi(this, jsonObject).apply {
            setCallback(this@ActivityLogin)
            execute()
        }
    }

    /**
     * While a task is running, the progress bar shows and the button is dimmed to 0.2 alpha and
     * disabled. Otherwise both are restored.
     */
    private fun updateLoginButtonState() {
        userApi?.let {
            progressBar.visibility = View.VISIBLE
            loginButton.alpha = 0.2f
            loginButton.isEnabled = false
        } ?: run {
            progressBar.visibility = View.INVISIBLE
            loginButton.alpha = 1f
            loginButton.isEnabled = true
        }
    }

    fun backgroundClicked(v: View?) {
        hideKeyboard()
    }

    fun loginClicked(view: View?) {
        successView.visibility = View.GONE
        // Ignores taps while either a credential login or a metadata request is in flight.
        if (userApi != null || metadataRequestPending) {
            return
        }
        hideKeyboard()
        // trim with it <= ' ' strips spaces and control characters from both ends.
        username = usernameField.text.toString().trim { it <= ' ' }
        // The when both chooses the error text and starts the request. In the connected branch it
        // returns an empty string, which clears any old error.
        loginErrorView.text = when {
            username.isNullOrEmpty() -> getString(R.string.login_error_no_username)
            NetworkUtils.isConnected(this) -> {
                progressBar.visibility = View.VISIBLE
                metadataRequestPending = true
                fetchLoginMetadata(username!!)
                ""
            }
            else -> getString(R.string.login_error_no_internet)
        }
    }

    fun logoutClicked(view: View?) = Launcher.launchLoginScreen(this, false)

    private fun showRegisterFragment() {
        // Passes the username to the registration fragment. add, unlike replace, keeps the login
        // form underneath, and the back stack entry lets Back remove the fragment.
        val args = Bundle().apply {
            putString("username", username)
        }
        registerFragment.arguments = args
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.bottom_up, R.anim.hold, R.anim.hold, R.anim.bottom_down)
            addToBackStack("register")
            add(R.id.constraintLayout, registerFragment)
        }.commit()
    }

    private fun showLoginForm() {
        // Locking the username field ties the password to the name that the metadata check
        // accepted.
        usernameField.isEnabled = false
        passwordInputLayout.visibility = View.VISIBLE
        loginButton.text = getString(R.string.login_buttonText_login)
        loginButton.setOnClickListener {
            // The password is trimmed before hashing, so leading and trailing whitespace never
            // reach either hash.
            val password = passwordField.text.toString().trim { it <= ' ' }
            if (password.isEmpty()) {
                loginErrorView.text = getString(R.string.login_error_no_password)
                return@setOnClickListener
            }
            loginWithCredentials(username!!, password)
        }
    }

    private fun showSsoFragment(ssoIssuer: String?) {
        val args = Bundle().apply {
            putString("issuer", ssoIssuer)
        }
        ssoFragment.arguments = args
        supportFragmentManager.beginTransaction().apply {
            addToBackStack("sso")
            // The tag string lets the fragment be looked up later through the fragment manager.
            add(R.id.constraintLayout, ssoFragment,
                "com.solacesecure.SolaceSecure.SSOWebviewFragment"
            )
        }.commit()
    }

    private fun fetchLoginMetadata(username: String) {
        val apiClient = ApiClient().getClient(this, null)
        val loginMetadataService = apiClient.create(LoginMetadataApiService::class.java)
        val loginMetadataApi = loginMetadataService.getLoginMetadata(username)
        // Each callback hides the progress bar and clears metadataRequestPending first, so the
        // user can retry whatever the outcome.
        ApiManager().makeRequest(loginMetadataApi, object : OnResponse<LoginMetadata> {
            override fun onFailure(response: Response<LoginMetadata>) {
                Log.d(tag, "onFailure: $response")
                progressBar.visibility = View.GONE
                metadataRequestPending = false
                loginErrorView.text = getString(R.string.login_no_metadata)
            }
            override fun onCallFailure(call: Call<LoginMetadata>) {
                progressBar.visibility = View.GONE
                metadataRequestPending = false
                loginErrorView.text = getString(R.string.error_unexpected)
            }
            override fun onSuccess(response: Response<LoginMetadata>) {
                progressBar.visibility = View.GONE
                metadataRequestPending = false
                val metadata = response.body()
                Log.d(tag, "onSuccess: $metadata")
                // A null body does nothing after clearing progress, so no message appears.
                metadata?.let {
                    // SSO takes precedence. Only when SSO is off does the registration state
                    // choose between the password form and registration. Any other value is
                    // reported as an invalid username.
                    if (it.SSOEnabled) {
                        showSsoFragment(it.SSOIssuer)
                    } else if (it.getRegistration() == RegistrationType.COMPLETED.type) {
                        showLoginForm()
                    } else if (it.getRegistration() == RegistrationType.PENDING.type) {
                        showRegisterFragment()
                    } else {
                        loginErrorView.text = getString(R.string.login_username_invalid)
                    }
                }
            }
        })
    }

    private fun sha1Hex(input: String): String? {
        try {
            val md = MessageDigest.getInstance("SHA-1")
            md.reset()
            val buffer = input.toByteArray(StandardCharsets.UTF_8)
            md.update(buffer)
            val digest = md.digest()

            val builder = StringBuilder(digest.size * 2)
            Formatter(builder).use {
                for (b in digest) {
                    // %02x formats each signed byte as two lowercase hex digits; Formatter adds
                    // 256 to negative bytes, so -1 becomes ff. A 20-byte SHA-1 digest therefore
                    // gives 40 characters.
                    it.format("%02x", b)
                }
            }
            return builder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    private fun sha256Hex(input: String?): String? {
        try {
            val md = MessageDigest.getInstance("SHA-256")
            md.reset()
            // The !! throws on null input, and the catch turns that into a null return. Formatting
            // works as in sha1Hex, giving 64 characters from 32 bytes.
            val buffer = input!!.toByteArray(StandardCharsets.UTF_8)
            md.update(buffer)
            val digest = md.digest()

            val builder = StringBuilder(digest.size * 2)
            Formatter(builder).use {
                for (b in digest) {
                    it.format("%02x", b)
                }
            }
            return builder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    private fun hideKeyboard() {
        // If no view has focus, there is no window token to pass and nothing is hidden.
        val view = currentFocus
        if (view != null) {
            val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun showInvalidUserDialog() {
        MessageDialog.newInstance(
            MessageDialog.MessageDialogBuilder()
                .setTitle("Invalid user info")
                .setMessage(
                    "Your user info stored in ${getString(R.string.app_name)} platform is invalid, " +
                            "if this is unexpected please call +441632960000")
                .setPositiveButton("OK")
        ).show(this)
    }

    private fun showReenterPasswordDialog(username: String) {
        MessageDialog.newInstance(
            MessageDialog.MessageDialogBuilder()
                .setTitle("Please re-enter your password")
                .setMessage(
                    "Your app has been updated to the latest version. For security purposes, " +
                            "please re-enter your password."
                )
                .setPositiveButton("OK")
        ).show(this)
        // The field is filled after show is called, so the username is already in place when the
        // dialog is dismissed.
        usernameField.setText(username)
    }

    override fun onLoginError(error: String?) {
        // The SSO fragment is removed first. A null error falls back to the generic SSO message.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.remove(ssoFragment)
        transaction.commit()
        if (error != null) {
            loginErrorView.text = error
        }
        else {
            loginErrorView.text = getString(R.string.login_error_sso)
        }
    }

    override fun onLoginSuccess(userId: String?, jwt: String?, refreshToken: String?) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.remove(ssoFragment)
        transaction.commit()

        // equals(null) on a nullable String is false only for a non-null value. Tokens are stored
        // only when all three values are present; otherwise the fragment is just removed and no
        // message is shown.
        if (!userId.equals(null) && !jwt.equals(null) && !refreshToken.equals(null)) {
            val securePreferences = SecurePreferencesManager(this)
            securePreferences.setAuthCode(jwt)
            securePreferences.setRefreshToken(refreshToken)

            try {
                // If userId is not a valid UUID, fromString throws and the login screen is
                // launched again.
                Launcher.launchSync(this, UUID.fromString(userId))
            }
            catch (e: Exception) {
                Launcher.launchLoginScreen(this, true)
            }
        }
    }

    fun getRegisterInfo() = registerInfo
    fun setActionBarTitle(title: String) {
        toolbarActionBar.title = title
    }

    /**
     * Builds the registration info from the username captured in loginClicked plus these fields.
     * The password is stored exactly as passed in.
     */
    fun saveRegisterDetails(
        firstname: String,
        surname: String,
        email: String,
        phone: String,
        password: String
    ) {
        Log.i(tag, "saveRegisterDetails: $firstname $surname $email $phone")
        registerInfo = UserRegisterInfo(
            username!!,
            firstname,
            surname,
            email,
            phone,
            password
        )
    }
    /**
     * Opens the login help screen.
     */
    fun forgottenPasswordClicked(view: View?) = startActivity(Intent(this, ActivityLoginHelp::class.java))
}
