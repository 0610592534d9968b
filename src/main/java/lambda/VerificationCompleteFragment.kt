/*
 * Connects the register form to CompleteRegisterViewModel: text watchers and the gender listener
 * feed it, and its submitEnabled state enables the button. On submit, the password format is
 * checked first and then the confirmation, each failure shown as an access error; only when both
 * pass does the loading dialog open and register run. registerResult and errorEvent both close
 * that dialog.
 */
package lambda

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.daltaza.R
import com.daltaza.presentation.ui.access.completeregister.viewmodel.CompleteRegisterViewModel

/**
 * The register form after a verified code (args `user`: the verified e-mail, or the phone when `country_id` is
 * set): e-mail, phone, name, birth date, gender and password. Registered, it goes on to the profile picture.
 */
class VerificationCompleteFragment : Fragment(R.layout.fragment_verification_complete) {

    private val viewModel: CompleteRegisterViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each lookup asserts non-null, so a layout without one of these ids fails here at once.
        fun field(id: Int) = view.findViewById<EditText>(id)!!
        val email = field(R.id.registerEmail)
        val phone = field(R.id.registerPhone)
        val name = field(R.id.registerName)
        val password = field(R.id.registerPassword)
        val confirm = field(R.id.registerConfirm)
        val submit = view.findViewById<Button>(R.id.registerSubmit)!!
        val loading = LoadingDialog(requireActivity())

        email.addTextChangedListener(viewModel.emailWatcher)
        password.addTextChangedListener(viewModel.passwordFilledWatcher)
        password.addTextChangedListener(viewModel.passwordValidationWatcher)
        password.addTextChangedListener(viewModel.passwordWatcher)
        confirm.addTextChangedListener(viewModel.confirmPasswordWatcher)
        view.findViewById<Spinner>(R.id.registerGender)!!.onItemSelectedListener = viewModel.genderListener
        val args = requireArguments()
        (if (args.getInt("country_id") != 0) phone else email).apply {
            setText(args.getString("user"))
            isEnabled = false
        }

        viewModel.submitEnabled.observe(viewLifecycleOwner) { submit.isEnabled = it }
        submit.setOnClickListener {
            val pw = password.text.toString()
            when {
                !viewModel.isValidPassword(pw) -> showAccessError(AppError.Custom(1013, "Invalid Password Format", null).toErrorInfo())
                !viewModel.doPasswordsMatch(pw, confirm.text.toString()) ->
                    showAccessError(AppError.Custom(1010, "Passwords don't match", null).toErrorInfo())
                else -> {
                    loading.show()
                    viewModel.register(
                        email.text.toString().trim(), phone.text.toString().trim(), pw, name.text.toString().trim(),
                        field(R.id.registerLastName).text.toString().trim(), field(R.id.registerBirthDate).text.toString().trim(),
                        viewModel.genderState.value ?: "0", null
                    )
                }
            }
        }
        // A null reply still closes the loading dialog but stays on the form.
        viewModel.registerResult.observe(viewLifecycleOwner) { reply ->
            loading.dismiss()
            reply ?: return@observe
            (requireActivity() as FragmentListener).showFragment(
                CompleteRegisterSetProfilePictureFragment.newInstance(bundleOf(
                    "user" to name.text.toString().trim(), "gender" to viewModel.genderState.value, "user_id" to reply.userId
                )), R.id.fragment_container
            )
        }
        // Errors close the loading dialog opened on submit, and the user stays on the form.
        viewModel.errorEvent.observeEvent(viewLifecycleOwner) {
            loading.dismiss()
            showAccessError(it)
        }
    }

    companion object {
        fun newInstance(bundle: Bundle) = VerificationCompleteFragment().apply { arguments = bundle }
    }
}
