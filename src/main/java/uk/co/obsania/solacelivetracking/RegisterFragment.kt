/*
 * Collects sign-up details, checks them on the device, then asks the server to send a one-time
 * password for registration. Tapping register hides the keyboard and runs validateInput, which
 * stops at the first failed check and shows its message. If every check passes, the button is
 * disabled and a spinner shown, the details are handed to ActivityLogin, and an OTP request is
 * made through ApiManager. Every callback turns the button and spinner back, and only success
 * moves on to OtpFragment. The register button follows the GDPR checkbox, and cancel restarts
 * ActivityLogin.
 */
package uk.co.obsania.solacelivetracking

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment

import com.fredporciuncula.phonemoji.PhonemojiTextInputEditText

import retrofit2.Call
import retrofit2.Response

import uk.co.obsania.solacelivetracking.api.ApiClient
import uk.co.obsania.solacelivetracking.api.ApiManager
import uk.co.obsania.solacelivetracking.api.OTPApiService
import uk.co.obsania.solacelivetracking.api.OTPRequest
import uk.co.obsania.solacelivetracking.api.OnResponse

class RegisterFragment : Fragment() {

    private var errorText: TextView? = null
    private var firstNameInput: EditText? = null
    private var lastNameInput: EditText? = null
    private var emailInput: EditText? = null
    private var phoneInput: PhonemojiTextInputEditText? = null
    private var passwordInput: EditText? = null
    private var gdprCheckBox: CheckBox? = null
    private var registerButton: AppCompatButton? = null
    private var progressBar: ProgressBar? = null
    private var cancelButton: AppCompatButton? = null
    /**
     * Read from the "username" argument and sent in the OTP request; sendOtp needs it to be
     * non-null.
     */
    private var username: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        errorText = view.findViewById<TextView>(R.id.registerError)
        firstNameInput = view.findViewById<EditText>(R.id.firstnameText)
        lastNameInput = view.findViewById<EditText>(R.id.lastnameText)
        emailInput = view.findViewById<EditText>(R.id.emailText)
        phoneInput = view.findViewById<PhonemojiTextInputEditText>(R.id.phoneNumber)
        passwordInput = view.findViewById<EditText>(R.id.password)
        gdprCheckBox = view.findViewById<View>(R.id.gdpr) as CheckBox
        registerButton = view.findViewById<View>(R.id.registerButton) as AppCompatButton
        progressBar = view.findViewById<View>(R.id.registerProgressBar) as ProgressBar
        cancelButton = view.findViewById<View>(R.id.cancelButton) as AppCompatButton

        val GDPRTextView = view.findViewById<View>(R.id.gdprMessage) as TextView
        // Makes links inside the GDPR message respond to taps.
        GDPRTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Stays null when no arguments were given.
        username = if (arguments != null) requireArguments().getString("username") else null

        (requireActivity() as ActivityLogin).setActionBarTitle("Register")

        // The consent box gates registration: unticking it disables the register button again.
        gdprCheckBox!!.setOnCheckedChangeListener { _, isChecked ->
            registerButton!!.isEnabled = isChecked
        }

        registerButton!!.setOnClickListener {
            attemptRegistration()
        }

        cancelButton!!.setOnClickListener {
            returnToLogin()
        }
    }

    /**
     * Checks run in a fixed order: first name, last name, phone, empty email, email format,
     * password. Only the first failure is reported, so one message is shown at a time and later
     * fields are not checked.
     */
    private fun validateInput(): Boolean {

        if (firstNameInput?.text.toString().isEmpty()) {
            errorText?.text = getString(R.string.register_error_firstname)
            return false
        }

        if (lastNameInput?.text.toString().isEmpty()) {
            errorText?.text = getString(R.string.register_error_lastname)
            return false
        }

        // The phone must parse as a full international number, not just be non-empty.
        if (!phoneInput!!.isTextValidInternationalPhoneNumber()) {
            errorText?.text = getString(R.string.register_error_phone)
            return false
        }

        if (emailInput?.text.toString().isEmpty()) {
            errorText?.text = getString(R.string.register_error_email_empty)
            return false
        }

        // The empty check above gives its own message, so this one only reports a badly formed
        // address.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailInput?.text.toString()).matches()) {
            errorText?.text = getString(R.string.register_error_email_invalid)
            return false
        }

        if (!isValidPassword(passwordInput?.text.toString())) {
            errorText?.text = getString(R.string.register_error_password)
            return false
        }

        return true
    }

    private fun sendOtp() {

        // The third value marks this OTP as being for registration.
        val otpRequest = OTPRequest(
            username!!,
            emailInput?.text.toString(),
            "registration"
        )

        val client = ApiClient().getClient(requireContext(), null)
        val call = client.create(OTPApiService::class.java).createOTP(otpRequest)

        ApiManager().makeRequest(call, object : OnResponse<OTPRequest> {
            override fun onSuccess(response: Response<OTPRequest>) {
                // The reply can come after the fragment has been detached, and getString and the
                // views need an attached fragment, so late replies are dropped.
                if (!isAdded) return
                // Every callback undoes the busy state set in attemptRegistration, so the user can
                // try again.
                registerButton?.isEnabled = true
                progressBar?.visibility = View.GONE
                showOtpFragment()
            }

            override fun onFailure(response: Response<OTPRequest>) {
                if (!isAdded) return
                registerButton?.isEnabled = true
                progressBar?.visibility = View.GONE
                // Failed replies from the server and calls that never completed get different
                // messages.
                errorText!!.text = getString(R.string.register_error)
            }

            override fun onCallFailure(call: Call<OTPRequest>) {
                if (!isAdded) return
                registerButton?.isEnabled = true
                progressBar?.visibility = View.GONE
                errorText!!.text = getString(R.string.error_unexpected)
            }
        })
    }

    private fun hideKeyboard() {
        val view = requireActivity().currentFocus
        view?.let {
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Does nothing when no view has focus.
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun showOtpFragment() {

        val fragment = OtpFragment()
        val fragmentManager = requireActivity().supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        //animate the fragment in and out
        fragmentTransaction.setCustomAnimations(
            R.anim.slide_in_from_right,
            R.anim.hold,
            R.anim.hold,
            R.anim.slide_out_to_right
        )

        //replace fragment
        fragmentTransaction.replace(R.id.constraintLayout, fragment)
        // Adding to the back stack means Back leaves the OTP screen and shows this form again with
        // its fields.
        fragmentTransaction.addToBackStack("register")
        fragmentTransaction.commit()
    }

    private fun returnToLogin() {
        val intent = Intent(context, ActivityLogin::class.java)
        // Finishes this activity and starts a new ActivityLogin, with both transitions set to none
        // so the switch does not animate.
        requireActivity().finish()
        requireActivity().overridePendingTransition(0, 0)
        startActivity(intent)
        requireActivity().overridePendingTransition(0, 0)
    }

    private fun attemptRegistration() {

        hideKeyboard()

        if (validateInput()) {
            registerButton?.isEnabled = false
            progressBar?.visibility = View.VISIBLE

            // Details go to the activity before the request is sent, so they are saved whatever
            // the server answers.
            forwardDetailsToLogin()

            sendOtp()
        }

    }

    private fun forwardDetailsToLogin() {
        (requireActivity() as ActivityLogin).saveRegisterDetails(
            firstNameInput?.text.toString(),
            lastNameInput?.text.toString(),
            emailInput?.text.toString(),
            phoneInput?.text.toString(),
            passwordInput?.text.toString()
        )
    }

    /**
     * Needs at least 10 characters with no whitespace, and at least one digit, one lowercase
     * letter, one uppercase letter and one of @#$%^&+=!. For example, "Abcdefgh1!" passes, while
     * "abcdefgh1!" fails because it has no uppercase letter.
     */
    private fun isValidPassword(password: String): Boolean {
        val pwdRegex =
            Regex("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=!])(?=\\S+${'$'}).{10,}${'$'}")
        return pwdRegex.matches(password)
    }
}
