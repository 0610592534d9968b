/*
 * Runs a four-digit code screen: it asks the view model to send a code to the user from the
 * arguments, runs a 60-second countdown before resending is allowed, and submits the typed digits.
 * Validation type 5 makes no initial request, submits through verifyRetrieveCode and opens
 * RetrieveRecognitionsActivity on a non-blank key. Other types move to
 * VerificationCompleteFragment through the host's FragmentListener. LiveData observers tied to the
 * view lifecycle route view-model results into UI handlers, and verified and savedCode survive
 * recreation through the saved-state bundle.
 */
package lambda

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.daltaza.R
import com.daltaza.presentation.ui.retrieverecognitions.activity.RetrieveRecognitionsActivity
import java.util.Locale

class UserVerificationFragment : Fragment() {

    /**
     * newInstance stores the bundle as arguments. setupViews reads the keys user,
     * user_validation_type, user_login_type, country_id, brand_key and enrollment from it, and
     * requireArguments throws if no arguments were set.
     */
    companion object Factory {
        fun newInstance(bundle: Bundle) = UserVerificationFragment().apply {
            arguments = bundle
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView; all other access goes through binding.
     */
    private var _binding: FragmentUserVerificationBinding? = null
    private var listener: FragmentListener? = null
    /**
     * True once a code or retrieve key has been accepted; it decides whether confirm navigates at
     * once and whether a new code is requested when the view is built.
     */
    private var verified = false
    /**
     * Last submitted code; it is restored into the four fields only when it has exactly four
     * characters.
     */
    private var savedCode: String? = ""
    private var user: String? = null
    private var validationType: Int = 0
    private var loginType: Int = 0
    private var countryId: Int? = null
    private var brandKey: String? = null
    private var enrollment: String? = null
    /**
     * elapsedRealtime of the last confirm tap that was accepted, used for the one-second debounce.
     */
    private var lastClickTime: Long = 0L
    /**
     * Created in setupViews and cancelled in onDestroyView.
     */
    private var countDownTimer: CountDownTimer? = null

    private var progressDialog: LoadingDialog? = null

    private val viewModel: UserVerificationViewModel by viewModels()

    // 1 while a code is being requested, 2 while a code is being submitted
    private var state: Int? = 0

    /**
     * The observers are attached with viewLifecycleOwner, so LiveData stops delivering to them
     * once the view is destroyed.
     */
    private val countdownObserver = Observer<Boolean> {
        onCountdownToggle(it)
    }

    private val errorObserver = Observer<ErrorInfo> {
        handleError(it)
    }

    private val verifiedObserver = Observer<Boolean?> {
        onVerifiedChanged(it)
    }

    private val retrieveObserver = Observer<String> {
        onRetrieveAccess(it)
    }

    private val buttonEnabledObserver = Observer<Boolean> {
        onButtonEnabledChanged(it)
    }

    private val focusObserver = Observer<Int> {
        moveFocus(it)
    }

    /**
     * Positions 1 to 4 focus the matching field; any other value, such as 0 or 5, focuses the
     * first field.
     */
    private fun moveFocus(position: Int) {
        when(position) {
            1 -> binding.editCode1.requestFocus()
            2 -> binding.editCode2.requestFocus()
            3 -> binding.editCode3.requestFocus()
            4 -> binding.editCode4.requestFocus()
            else -> binding.editCode1.requestFocus()
        }
    }

    /**
     * Throws AppError.Unexpected when read outside the view's lifetime, for example from a
     * callback that runs after onDestroyView.
     */
    private val binding: FragmentUserVerificationBinding
        get() = _binding ?: throw AppError.Unexpected(AppError.UNKNOWN, "UserVerificationFragment: binding is null", null)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement FragmentListener leads to a ClassCastException whose
            // message names the context.
            listener = context as FragmentListener?
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement FragmentListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation savedInstanceState is null, so verified stays false and savedCode
        // stays empty.
        savedInstanceState?.let { bundle ->
            verified = bundle.getBoolean("complete_verification")
            savedCode = bundle.getString("verification_code")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentUserVerificationBinding.inflate(inflater, container, false)
        setupViews(binding)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        countDownTimer?.cancel()
        // The progress dialog's window belongs to this view's activity, so it goes with the view.
        dismissProgress()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // After a non-type-5 verification, resuming shows the user details again and restarts the
        // 60-second timer from the start.
        if (validationType != 5 && verified) {
            binding.textDescription.visibility = View.VISIBLE
            binding.textUser.run {
                visibility = View.VISIBLE
                text = user
            }
            binding.codeSentInfo.visibility = View.VISIBLE
            showVerificationText()
            binding.textCounter.visibility = View.VISIBLE
            countDownTimer?.start()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            // These keys must match the ones read in onCreate.
            putBoolean("complete_verification", verified)
            putString("verification_code", savedCode)
        }
    }

    // Moves back to the previous digit field when deleting from an empty one
    private val keyListener = View.OnKeyListener { view, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
            // Example: backspace in an empty editCode3 focuses editCode2 and clears its digit.
            // editCode1 has no earlier field, so it has no branch.
            when (view.id) {
                R.id.editCode2 -> {
                    val digit = binding.editCode2.text.toString()
                    if (digit.isEmpty()) {
                        binding.editCode1.requestFocus()
                        binding.editCode1.text?.clear()
                    }
                }
                R.id.editCode3 -> {
                    val digit = binding.editCode3.text.toString()
                    if (digit.isEmpty()) {
                        binding.editCode2.requestFocus()
                        binding.editCode2.text?.clear()
                    }
                }
                R.id.editCode4 -> {
                    val digit = binding.editCode4.text.toString()
                    if (digit.isEmpty()) {
                        binding.editCode3.requestFocus()
                        binding.editCode3.text?.clear()
                    }
                }
            }
        }
        // Returning false leaves the event unconsumed, so the field still handles the delete
        // itself.
        return@OnKeyListener false
    }

    private fun setupViews(binding: FragmentUserVerificationBinding) {
        // The loading dialog is tied to the current activity and is created again each time the
        // view is built.
        progressDialog = LoadingDialog(requireActivity())

        addActions(binding)

        // Each digit field reports text changes to its own view-model watcher. The view model's
        // buttonEnabled and focusedDigit streams are observed below.
        binding.editCode1.addTextChangedListener(viewModel.firstDigitWatcher())
        binding.editCode2.addTextChangedListener(viewModel.secondDigitWatcher())
        binding.editCode3.addTextChangedListener(viewModel.thirdDigitWatcher())
        binding.editCode4.addTextChangedListener(viewModel.fourthDigitWatcher())
        binding.editCode1.setOnKeyListener(keyListener)
        binding.editCode2.setOnKeyListener(keyListener)
        binding.editCode3.setOnKeyListener(keyListener)
        binding.editCode4.setOnKeyListener(keyListener)
        // Bundle.getInt returns 0 for a missing key, so an absent country_id becomes 0.
        // showVerificationText treats 0 like null, and requestVerificationCode sends it as null.
        user = requireArguments().getString("user")
        validationType = requireArguments().getInt("user_validation_type")
        loginType = requireArguments().getInt("user_login_type")
        countryId = requireArguments().getInt("country_id")
        brandKey = requireArguments().getString("brand_key")
        enrollment = requireArguments().getString("enrollment")

        viewModel.buttonEnabled().observe(viewLifecycleOwner, buttonEnabledObserver)
        viewModel.focusedDigit().observe(viewLifecycleOwner, focusObserver)

        // The timer keeps this binding and this fragment, and onDestroyView cancels it.
        countDownTimer = VerificationCountDownTimer(binding, this)

        // Validation type 5 retrieves access instead of verifying a new user
        if (validationType == 5) {
            showVerificationTextAndStart()
        } else {
            showVerificationText()
        }

        // On a first visit with a type other than 5, a code is requested. When verified is true or
        // the type is 5, the saved digits are restored instead, e.g. savedCode "4702" puts 4, 7, 0
        // and 2 into fields one to four.
        if (!verified && validationType != 5) {
            requestVerificationCode()
        } else {
            // An empty or partial savedCode leaves the fields as they are.
            if (savedCode?.length == 4) {
                binding.editCode1.setText(savedCode?.get(0).toString())
                binding.editCode2.setText(savedCode?.get(1).toString())
                binding.editCode3.setText(savedCode?.get(2).toString())
                binding.editCode4.setText(savedCode?.get(3).toString())
            }
        }
    }

    private fun onButtonEnabledChanged(enable: Boolean) {
        if (enable) {
            enableButton()
        } else {
            disableButton()
        }
    }

    private fun disableButton() {
        binding.buttonConfirm.isEnabled = false
    }

    private fun enableButton() {
        binding.buttonConfirm.isEnabled = true
    }

    private fun addActions(binding: FragmentUserVerificationBinding) {
        // Confirm, resend and back are the only click handlers; resend reuses the binding captured
        // here.
        binding.buttonConfirm.setOnClickListener(this::onNextClick)
        binding.buttonResend.setOnClickListener { onResendClick(binding, it) }
        binding.buttonBack.setOnClickListener(this::onBackClick)
    }

    private fun onNextClick(view: View) {
        onConfirmClick()
    }

    private fun onConfirmClick() {
        // Ignore taps within one second of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        // Before verification the digits are submitted; after it, confirm goes straight to the
        // completion screen.
        if (!verified) {
            user?.let {
                state = 2
                // The four field texts are joined in order, e.g. "4", "7", "0", "2" become "4702".
                val buffer = StringBuffer()
                    .append(binding.editCode1.text.toString())
                    .append(binding.editCode2.text.toString())
                    .append(binding.editCode3.text.toString())
                    .append(binding.editCode4.text.toString())
                showProgress()
                // Type 5 checks a retrieve code with the login type and waits for an access key;
                // other types check a registration code and wait for a Boolean result.
                if (validationType == 5) {
                    viewModel.verifyRetrieveCode(it, loginType, buffer.toString())
                    viewModel.accessKey().observe(viewLifecycleOwner, retrieveObserver)
                } else {
                    viewModel.verifyCode(it, countryId, enrollment, brandKey, buffer.toString())
                    viewModel.verificationResult().observe(viewLifecycleOwner, verifiedObserver)
                }
                // Errors from either path go to handleError, which also dismisses the progress
                // dialog.
                viewModel.errorEvent().observeEvent(viewLifecycleOwner, errorObserver)
                // The attempt is stored before any result arrives, so saved state always holds the
                // last code sent.
                savedCode = buffer.toString()
            }
        } else {
            // country_id is added only when it is not null.
            val bundle = Bundle().apply {
                putString("user", user)
                countryId?.let {
                    putInt("country_id", it)
                }
            }
            verified = true
            navigateTo(VerificationCompleteFragment.newInstance(bundle))
        }
    }

    private fun onResendClick(binding: FragmentUserVerificationBinding, view: View) {
        // Resend clears the code state and the fields before requesting again, so a stale code
        // cannot be restored or resubmitted.
        verified = false
        savedCode = ""
        binding.editCode1.setText("")
        binding.editCode2.setText("")
        binding.editCode3.setText("")
        binding.editCode4.setText("")
        requestVerificationCode()
    }

    private fun onBackClick(view: View) {
        // Back is handed to the activity's own back handling.
        requireActivity().onBackPressed()
    }

    /**
     * A null result only dismisses progress; false keeps the screen with verified set to false.
     */
    private fun onVerifiedChanged(verified: Boolean?) {
        dismissProgress()
        verified?.let {
            if (verified) {
                val bundle = Bundle().apply {
                    putString("user", user)
                    countryId?.let { countryId ->
                        putInt("country_id", countryId)
                    }
                }
                this.verified = true
                viewModel.resetVerification()
                navigateTo(VerificationCompleteFragment.newInstance(bundle))
            } else {
                this.verified = false
            }
        }
    }

    private fun onRetrieveAccess(keyAccessRetrieve: String) {
        dismissProgress()
        // A blank key keeps the user on this screen with verified set to false.
        if (!keyAccessRetrieve.isBlank()) {
            verified = true
            Intent(requireContext(), RetrieveRecognitionsActivity::class.java).apply {
                putExtra("user", user)
                putExtra("user_login_type", loginType)
                putExtra("key_access_retrieve", keyAccessRetrieve)
            }.also {
                // Finishing the current activity first means going back from the new activity does
                // not return to this screen.
                requireActivity().finish()
                startActivity(it)
            }
        } else {
            verified = false
        }
    }

    /**
     * Does nothing while user is null.
     */
    private fun requestVerificationCode() {
        user?.let {
            state = 1
            // The digit fields stay disabled until codeSent reports true, when startCountdown
            // enables them again.
            binding.editCode1.isEnabled = false
            binding.editCode2.isEnabled = false
            binding.editCode3.isEnabled = false
            binding.editCode4.isEnabled = false

            // A country id of 0, the getInt default for a missing argument, is sent as null.
            if (countryId != null && countryId == 0) {
                countryId = null
            }

            viewModel.requestCode(it, countryId, enrollment, brandKey)
            viewModel.codeSent().observe(viewLifecycleOwner, countdownObserver)
            viewModel.errorEvent().observeEvent(viewLifecycleOwner, errorObserver)
            // Resend stays hidden and disabled until the timer's onFinish shows it again.
            binding.buttonResend.run {
                isEnabled = false
                visibility = View.GONE
            }
            binding.textCounter.visibility = View.VISIBLE
            binding.codeSentInfo.visibility = View.INVISIBLE
            binding.buttonResend.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorNotSelected))
        }
    }

    /**
     * A false value is ignored; only true starts the countdown.
     */
    private fun onCountdownToggle(start: Boolean) {
        if (start) {
            startCountdown()
        }
    }

    private fun startCountdown() {
        binding.textDescription.visibility = View.VISIBLE
        binding.textUser.run {
            visibility = View.VISIBLE
            text = user
        }
        // For type 5 codeSentInfo keeps the GONE state set by showVerificationTextAndStart.
        if (validationType != 5) {
            binding.codeSentInfo.visibility = View.VISIBLE
        }
        binding.editCode1.isEnabled = true
        binding.editCode2.isEnabled = true
        binding.editCode3.isEnabled = true
        binding.editCode4.isEnabled = true
        countDownTimer?.start()
    }

    private fun handleError(error: ErrorInfo) {
        dismissProgress()
        showError(error)
    }

    private fun showError(error: ErrorInfo) {
        val titleId = error.titleRes()
        val messageId = error.messageRes()
        // The code is turned into a string so it can be compared with "-2", shown as detail and
        // checked against blocking codes.
        val code: CharSequence? = error.code().toString()
        val showCode = error.hasCode()
        var errorDialog: Dialog? = null
        // A resource id of 0 means the dialog has no title or message.
        val title = if (titleId == 0) null else getString(titleId)
        val message = if (messageId == 0) null else getString(messageId)
        val detail = if (showCode) {
            ErrorFormatter.codePrefix() + code
        } else {
            null
        }

        // For code "-2" no dialog is built; errorDialog stays null and show is skipped.
        if (code?.trim() != "-2") {
            val builder = ErrorDialogBuilder(requireContext(), title, message, detail)

            // A code in the builder's blocking list gives a dialog that cannot be cancelled and
            // has only an OK action handled by ErrorOkAction.
            if (!code.isNullOrEmpty() && builder.blockingCodes().contains(code.toString().toInt())) {
                builder.setCancelable(false)
                builder.setPositiveButton(R.string.error_option_ok, ErrorOkAction(this))
            } else {
                builder.setCancelable(true)
                // The positive button is added only for a resource id above 0. While a code is
                // being requested (state 1) it retries the request; in state 2 it takes no action.
                if (error.positiveRes() > 0) {
                    builder.setPositiveButton(error.positiveRes()) {
                        when (state) {
                            1 -> { requestVerificationCode() }
                            2 -> { }
                        }
                    }
                }
                if (error.negativeRes() > 0) {
                    builder.setNegativeButton(error.negativeRes()) {
                        when (state) {
                            1 -> { }
                            2 -> { }
                        }
                    }
                }
            }

            errorDialog = builder.build()
        }
        errorDialog?.show()
    }

    private fun showProgress() {
        progressDialog?.show()
    }

    private fun dismissProgress() {
        // Dismissing only a showing dialog lets every result and error path call this without
        // checking first.
        if (progressDialog?.isShowing() == true) {
            progressDialog?.dismiss()
        }
    }

    /**
     * A null fragment is ignored; the host listener swaps the screen into fragment_container.
     */
    private fun navigateTo(fragment: Fragment?) {
        fragment?.let {
            listener?.replaceFragment(it, R.id.fragment_container)
        }
    }

    /**
     * A non-zero country id selects the phone texts; null or 0 selects the email texts.
     */
    private fun showVerificationText() {
        if (countryId != null && countryId != 0) {
            binding.textTitle.text = getString(R.string.register_verify_phone_title_text)
            binding.textDescription.text = getString(R.string.register_verify_phone_description_text)
        } else {
            binding.textTitle.text = getString(R.string.register_verify_email_title_text)
            binding.textDescription.text = getString(R.string.register_verify_email_description_text)
        }
        binding.codeSentInfo.visibility = View.VISIBLE
    }

    /**
     * Sets the same texts but hides codeSentInfo and starts the countdown at once, because type 5
     * makes no code request.
     */
    private fun showVerificationTextAndStart() {
        if (countryId != null && countryId != 0) {
            binding.textTitle.text = getString(R.string.register_verify_phone_title_text)
            binding.textDescription.text = getString(R.string.register_verify_phone_description_text)
        } else {
            binding.textTitle.text = getString(R.string.register_verify_email_title_text)
            binding.textDescription.text = getString(R.string.register_verify_email_description_text)
        }
        binding.codeSentInfo.visibility = View.GONE
        startCountdown()
    }

    /**
     * Counts 60 seconds in steps of one second and drives the counter text and the resend button
     * through the shared binding.
     */
    private class VerificationCountDownTimer(
        private val binding: FragmentUserVerificationBinding,
        private val fragment: UserVerificationFragment) : CountDownTimer(60000L, 1000L) {

        /**
         * When time runs out, resend is enabled, shown in the accent colour and underlined, and
         * the counter is hidden.
         */
        override fun onFinish() {
            binding.buttonResend.let {
                it.isEnabled = true
                it.visibility = View.VISIBLE
            }
            binding.textCounter.visibility = View.GONE
            binding.buttonResend.setTextColor(ContextCompat.getColor(fragment.requireActivity(), R.color.colorAccent))
            // setPaintFlags replaces all paint flags with the underline flag alone.
            binding.buttonResend.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
        }

        override fun onTick(millisUntilFinished: Long) {
            // Whole seconds left are found by integer division, e.g. 45300 ms becomes "45" in the
            // counter format string.
            binding.textCounter.text = String.format(Locale.getDefault(), fragment.getString(R.string.register_verify_counter_text), (millisUntilFinished / 1000).toInt().toString())
        }
    }
}
