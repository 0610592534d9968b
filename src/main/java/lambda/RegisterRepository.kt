package lambda

import android.util.Base64
import java.io.File

/** Registering: the form's rules, the code that verifies the e-mail or phone, the account and its photo. */
class RegisterRepository {

    /**
     * This is the same password rule as isValidPassword.
     */
    fun isValidInput(password: String) = followsPasswordRule(password)

    fun isValidPassword(password: String) = followsPasswordRule(password)

    fun isValidField(field: String) = field.isNotBlank()

    /**
     * This is the same check as checkPasswords.
     */
    fun doPasswordsMatch(password: String, confirmPassword: String) = password == confirmPassword

    fun checkPasswords(password: String, confirmPassword: String) = password == confirmPassword

    suspend fun sendCode(user: String, countryId: Int?, enrollment: String?, brandKey: String?): Boolean {
        // True only when the call succeeds; a failure throws.
        callBackend { sendCode(CodeRequest(user, null, countryId, enrollment, brandKey)) }
        return true
    }

    /** Checks the code; the key it gives and the [enrollment] number are kept for [register]. */
    suspend fun verifyCode(user: String, code: String, enrollment: String?): Boolean {
        // The registration key and enrollment are kept only after the code is accepted, replacing
        // any earlier ones.
        RegisterSession.saveRegistration(callBackend { verifyCode(CodeCheckRequest(user, code)) }.token, enrollment)
        return true
    }

    /** The key a verified code gives to retrieve an account's recognitions. */
    suspend fun verifyRetrieveCode(user: String, code: String) = callBackend { verifyCode(CodeCheckRequest(user, code)) }.token

    /** Makes the account with the key of the verified code ([token]) and signs the new user in. */
    suspend fun register(
        email: String, phone: String, password: String, name: String, lastName: String, birthDate: String,
        gender: String, nui: String?, token: String, imageAvatar: Int?
    ): RegisterResponse {
        // The verified code's key travels beside the request body, not inside it.
        val reply = callBackend {
            register(token, RegisterRequest(email, phone, password, name, lastName, birthDate, gender, nui, imageAvatar))
        }
        // This signs the new user in with the reply's id and token. A null brand colour means the
        // default applies.
        SessionStore.save(reply.userId, reply.token, null)
        // The registration key and enrollment are cleared only once the account exists. If
        // register throws, they stay for another try.
        SessionStore.saveRegistration(null, null)
        return reply
    }

    /** Uploads the signed-in user's photo; true once the backend keeps it. */
    suspend fun uploadPhoto(file: File): Boolean {
        // NO_WRAP sends the Base64 text as a single line.
        callBackend { uploadAvatar(AvatarRequest(Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))) }
        return true
    }
}
