/*
 * Collects a six-digit one-time code across six single-character boxes and submits it, together
 * with the registration details held by the hosting ActivityLogin, to create an account.
 * onViewCreated binds the views and wires each box with a watcher that moves focus forward after a
 * digit and a key listener that steps back on backspace. Submitting joins the boxes into one code,
 * builds a Registration and sends it through registerUser, which on success hands the same
 * username and password to the activity's loginWithCredentials. The resend link calls requestOtp,
 * which asks the backend for a fresh code. The fragment casts its activity to ActivityLogin and
 * expects registration details to be stored there before it opens.
 */
package uk.co.obsania.solacelivetracking

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import retrofit2.Call
import retrofit2.Response
import uk.co.obsania.solacelivetracking.api.ApiClient
import uk.co.obsania.solacelivetracking.api.ApiManager
import uk.co.obsania.solacelivetracking.api.OTPApiService
import uk.co.obsania.solacelivetracking.api.OTPRequest
import uk.co.obsania.solacelivetracking.api.OnResponse
import uk.co.obsania.solacelivetracking.api.Registration
import uk.co.obsania.solacelivetracking.api.RegistrationApiService

/**
 * A simple [Fragment] subclass for entering the one-time code sent during registration.
 */
class OtpFragment : Fragment() {
    /**
     * Tag for most log lines; the resend callbacks log failures under "RegisterFragment" instead.
     */
    private val logTag: String = "OTPFragment"

    /**
     * These view references stay null until onViewCreated assigns them, so the click handlers and
     * callbacks rely on the view having been created.
     */
    private var resendCodeTextView: TextView? = null
    private var resendProgressBar: ProgressBar? = null
    private var submitButton: AppCompatButton? = null
    private var progressBar: ProgressBar? = null

    /**
     * Listens to when the resend code text view is clicked
     */
    private fun onResendClicked(view: View) {
        // Shows the spinner beside the resend link; each of the three requestOtp callbacks hides
        // it again.
        resendProgressBar!!.visibility = View.VISIBLE

        requestOtp()
    }

    /**
     * Listens to when the submit button is clicked to check that all fields are filled and calls the backend to register the user
     */
    private fun onSubmitClicked(editText1: EditText, editText2: EditText, editText3: EditText, editText4: EditText, editText5: EditText, editText6: EditText, view: View) {
        // Joins the boxes in order, so an empty box adds nothing: five filled boxes give a length
        // of 5 and fail the check below.
        val inputCode = editText1.text.toString() + editText2.text.toString() + editText3.text.toString() + editText4.text.toString() + editText5.text.toString() + editText6.text.toString()

        // Check the fields are filled
        if (inputCode.length != 6) {
            // A code of any length other than six is rejected here before any network call is
            // made.
            Toast.makeText(requireContext(), getString(R.string.otp_error_empty), Toast.LENGTH_SHORT)
                .show()
            return
        }

        // Get the registration details from the activity
        val registerInfo = (activity as ActivityLogin).getRegisterInfo()

        // Without stored details there is nothing to register, so the fragment pops back to the
        // previous screen.
        if (registerInfo == null) {
            Toast.makeText(requireContext(), "Error: Registration details not found", Toast.LENGTH_SHORT).show()
            requireActivity().supportFragmentManager.popBackStack()
            return
        }

        // Combines the stored form details with the typed code; lastname is sent as surname and
        // phoneNumber as phone.
        val registration = Registration(
            username = registerInfo.username,
            firstname = registerInfo.firstname,
            surname = registerInfo.lastname,
            email = registerInfo.email,
            phone = registerInfo.phoneNumber,
            password = registerInfo.password,
            otp = inputCode
        )

        // registerUser only starts the request, so the keyboard is hidden straight away rather
        // than after the response.
        registerUser(registration)
        hideKeyboard()
    }

    /**
     * Sends a request to the backend to create a new OTP
     */
    private fun requestOtp() {
        // The non-null assertions assume registration details are stored; if they are missing,
        // this throws instead of showing a message.
        val username = (activity as ActivityLogin).getRegisterInfo()!!.username
        val email = (activity as ActivityLogin).getRegisterInfo()!!.email

        // The third argument labels the code as one for registration.
        val otpRequest = OTPRequest(username, email, "registration")
        // A new client and service are built on every request; nothing is cached between calls.
        val call = ApiClient().getClient(requireContext(), null).create(
            OTPApiService::class.java).createOTP(otpRequest)
        // Each callback hides the resend spinner first, so it never stays visible whichever way
        // the call ends.
        ApiManager().makeRequest(call, object : OnResponse<OTPRequest> {
            override fun onCallFailure(call: Call<OTPRequest>) {
                Log.i("RegisterFragment", "onCallFailure: $call")
                resendProgressBar!!.visibility = View.GONE
                // The spinner is hidden before this check, but the toast is only shown while the
                // fragment is still attached, since its context may be gone after detach.
                if (!isAdded) return
                Toast.makeText(context, "An unexpected error occurred, please try again later", Toast.LENGTH_SHORT).show()
            }

            override fun onFailure(response: Response<OTPRequest>) {
                Log.i("RegisterFragment", "onFailure: $response")
                resendProgressBar!!.visibility = View.GONE
                if (!isAdded) return
                Toast.makeText(context, "Unable to create OTP, please try again later", Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(response: Response<OTPRequest>) {
                Log.i(logTag, "onSuccess: OTP created")

                resendProgressBar!!.visibility = View.GONE
                if (!isAdded) return
                Toast.makeText(context, "Code resent", Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * Sends a request to the backend to register the user
     */
    private fun registerUser(registration: Registration) {
        // Disabling the button while the request runs blocks a second submission; every callback
        // re-enables it and hides the progress bar.
        submitButton?.isEnabled = false
        progressBar?.visibility = View.VISIBLE

        val call = ApiClient().getClient(requireContext(), null).create(
            RegistrationApiService::class.java).registerUser(registration)

        ApiManager().makeRequest(call, object : OnResponse<Registration> {
            // Reached when the request itself fails rather than returning an error response.
            override fun onCallFailure(call: Call<Registration>) {
                submitButton?.isEnabled = true
                progressBar?.visibility = View.GONE
                if (!isAdded) return
                Toast.makeText(requireActivity(), getString(R.string.error_unexpected), Toast.LENGTH_SHORT).show()
                Log.e(logTag, "onCallFailure: Error with api call")
            }

            override fun onFailure(response: Response<Registration>) {
                submitButton?.isEnabled = true
                progressBar?.visibility = View.GONE
                if (!isAdded) return
                // A 401 is shown as an invalid code; any other failure shows the response's own
                // message.
                if (response.code() == 401) {
                    Toast.makeText(requireContext(), getString(R.string.otp_error_invalid), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(requireActivity(), "Error: ${response.message()}", Toast.LENGTH_SHORT).show()
                }
            }

            // The button is re-enabled even on success, before the activity starts logging in.
            override fun onSuccess(response: Response<Registration>) {
                submitButton?.isEnabled = true
                progressBar?.visibility = View.GONE
                if (!isAdded) return

                Toast.makeText(requireContext(), getString(R.string.otp_success), Toast.LENGTH_SHORT)
                    .show()

                // Logs in with the same username and password that were just registered, so the
                // user does not have to type them again.
                val loginActivity = (requireActivity() as ActivityLogin)
                loginActivity.loginWithCredentials(registration.getUsername(), registration.getPassword())
            }


        })
    }

    /**
     * Hides the keyboard
     */
    private fun hideKeyboard() {
        // A null focus means no view holds the keyboard, so there is nothing to hide.
        val view = requireActivity().currentFocus
        if (view != null) {
            val inputMethodManager = requireActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_otp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val editText1 = view.findViewById<EditText>(R.id.editText1)
        val editText2 = view.findViewById<EditText>(R.id.editText2)
        val editText3 = view.findViewById<EditText>(R.id.editText3)
        val editText4 = view.findViewById<EditText>(R.id.editText4)
        val editText5 = view.findViewById<EditText>(R.id.editText5)
        val editText6 = view.findViewById<EditText>(R.id.editText6)

        resendCodeTextView = view.findViewById(R.id.resendCodeTextView)
        resendProgressBar = view.findViewById(R.id.resendCodeProgressBar)
        // These casts throw if the layout ids point at views of other types.
        submitButton = view.findViewById<View>(R.id.submitButton) as AppCompatButton
        progressBar = view.findViewById<View>(R.id.otpProgressBar) as ProgressBar

        // The underline makes the resend text look like a link.
        resendCodeTextView!!.paint?.isUnderlineText = true
        // The lambda's view parameter shadows the one passed to onViewCreated.
        resendCodeTextView!!.setOnClickListener { view -> onResendClicked(view) }

        // Set up listeners for each EditText to move focus to the next one
        editText1.addTextChangedListener(OtpTextWatcher(editText1, editText2))
        // Each box's watcher is given the next box in order, so typing a digit carries focus from
        // box 1 through to box 6.
        editText2.addTextChangedListener(OtpTextWatcher(editText2, editText3))
        editText3.addTextChangedListener(OtpTextWatcher(editText3, editText4))
        editText4.addTextChangedListener(OtpTextWatcher(editText4, editText5))
        editText5.addTextChangedListener(OtpTextWatcher(editText5, editText6))
        // With no next box, the last watcher never moves focus; the user taps submit from here.
        editText6.addTextChangedListener(OtpTextWatcher(editText6, null)) // Last EditText

        // Set up listeners for each EditText to delete digit on backspace
        editText1.setOnKeyListener(OtpBackspaceListener(editText1, null))
        // Each box's listener gets the box before it; the first box has none because backspace
        // never moves back from it.
        editText2.setOnKeyListener(OtpBackspaceListener(editText2, editText1))
        editText3.setOnKeyListener(OtpBackspaceListener(editText3, editText2))
        editText4.setOnKeyListener(OtpBackspaceListener(editText4, editText3))
        editText5.setOnKeyListener(OtpBackspaceListener(editText5, editText4))
        editText6.setOnKeyListener(OtpBackspaceListener(editText6, editText5))

        // Auto-focus the first EditText when the fragment opens
        editText1.requestFocus()

        // Set the submit button click listener
        submitButton!!.setOnClickListener {
            // The boxes are passed in display order, which is the order their digits are joined
            // in.
            onSubmitClicked(editText1, editText2, editText3, editText4, editText5, editText6, it)
        }
    }

    /**
     * Allows the focus to be moved to the next text box when a digit is entered
     */
    class OtpTextWatcher(private val currentView: View, private val nextView: View?) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        /**
         * Advances focus only when the box holds exactly one character, so clearing a box or a box
         * holding two characters does not move focus.
         */
        override fun afterTextChanged(s: Editable) {
            val input = s.toString()
            when (currentView.id) {
                // Matching by id limits advancing to the first five boxes; for these, nextView
                // must be non-null or the assertion throws.
                R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5 -> {
                    if (input.length == 1) nextView!!.requestFocus()
                }
            }
        }
    }

    /**
     * Listens for when the backspace button is pressed to delete the digit before
     */
    class OtpBackspaceListener(private val currentView: EditText, private val previousView: EditText?) : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            // Only the key-down half of a delete press is handled, so a single press acts once
            // rather than twice; the event is assumed non-null.
            if (event!!.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                // Backspace in an empty box clears the previous box and moves focus there, so
                // repeated presses walk back through the code one digit at a time.
                if (currentView.id != R.id.editText1 && currentView.text.isEmpty()) {
                    previousView!!.setText(null)
                    previousView.requestFocus()
                    return true
                }
            }
            // Returning false lets the EditText handle the key itself, for example deleting its
            // own digit when the box is not empty.
            return false
        }
    }

}
