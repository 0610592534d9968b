package lambda

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.daltaza.R
import com.daltaza.presentation.ui.access.recoverpassword.fragment.CodeVerificationFragment
import kotlinx.coroutines.launch

/**
 * AccessActivity's first screen for every type but login (`user_validation_type`): the user's e-mail or phone, and
 * for an invited register the enrollment number of the invitation. Registering goes on to the code of
 * UserVerificationFragment; recovering (3) or updating (4) a password checks the user and goes on to
 * CodeVerificationFragment.
 */
class UserValidationFragment : Fragment(R.layout.fragment_user_validation) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The type also indexes access_validation_titles, so it must lie within that array.
        val type = requireArguments().getInt("user_validation_type")
        val user = view.findViewById<EditText>(R.id.validationUser)!!
        val enrollment = view.findViewById<EditText>(R.id.validationEnrollment)!!
        view.findViewById<TextView>(R.id.validationTitle)!!.text =
            resources.getStringArray(R.array.access_validation_titles)[type]
        // Only an invited register, type 2, asks for the enrollment number.
        enrollment.isVisible = type == 2
        view.findViewById<View>(R.id.validationNext)!!.setOnClickListener {
            val contact = user.text.toString().trim()
            // A non-null error shows on the field and stops here.
            user.error = LoginUseCase().validate(contact)
            if (user.error != null) return@setOnClickListener
            // 2: e-mail, 1: phone (the phone's country is the default one, id 1)
            val loginType = if (isEmail(contact)) 2 else 1
            // The recovery types check the user on the backend first; every other type goes
            // straight to the code screen.
            if (type == 3 || type == 4) recover(contact, loginType)
            else show(UserVerificationFragment.newInstance(bundleOf(
                "user" to contact, "user_validation_type" to type, "user_login_type" to loginType,
                "country_id" to if (loginType == 1) 1 else 0,
                "enrollment" to enrollment.text.toString().trim().ifEmpty { null }
            )))
        }
    }

    private fun recover(user: String, loginType: Int) {
        // Dismissed whatever the outcome, before the error or the next screen appears.
        val loading = LoadingDialog(requireActivity()).apply { show() }
        // Tied to the view's lifecycle, so leaving the screen cancels the check.
        viewLifecycleOwner.lifecycleScope.launch {
            // Any failure, of any type, becomes the error shown.
            val error = runCatching { RecoverPasswordUseCase().validateUser(user) }.exceptionOrNull()
            loading.dismiss()
            if (error != null) showAccessError(ErrorMapper.map(error))
            else show(CodeVerificationFragment.newInstance(bundleOf("user" to user, "user_login_type" to loginType)))
        }
    }

    /**
     * The activity must implement FragmentListener, or the cast throws.
     */
    private fun show(fragment: Fragment) = (requireActivity() as FragmentListener).showFragment(fragment, R.id.fragment_container)

    companion object {
        fun newInstance(bundle: Bundle) = UserValidationFragment().apply { arguments = bundle }
    }
}
