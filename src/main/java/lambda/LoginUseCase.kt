package lambda

import android.util.Patterns
import com.daltaza.R
import com.daltaza.application.Application

/** Signs in with an e-mail or phone and a password, and saves the session for the rest of the app. */
class LoginUseCase {

    /** The message for the user field, or null when it holds an e-mail or a phone number. */
    fun validate(user: String): String? = when {
        // Blank covers whitespace-only input, which gets the empty message before any pattern is
        // tried.
        user.isBlank() -> Application.instanceV2.getString(R.string.access_user_empty)
        isEmail(user) || Patterns.PHONE.matcher(user).matches() -> null
        else -> Application.instanceV2.getString(R.string.access_user_invalid)
    }

    suspend operator fun invoke(user: String, password: String): Session {
        // Only the user is trimmed. The password is sent exactly as typed.
        val reply = callBackend { login(LoginRequest(user.trim(), password)) }
        // The session is saved only after the backend has replied with a user id and token.
        SessionStore.save(reply.userId, reply.token, null)
        return Session(reply.userId, reply.token)
    }

    /**
     * Returns only the signed-in user's id, wrapped in a User.
     */
    suspend fun execute(user: String, password: String) = User(invoke(user, password).userId)
}

typealias SignInUseCase = LoginUseCase

fun isEmail(user: String) = Patterns.EMAIL_ADDRESS.matcher(user.trim()).matches()

/** The password rule of every password form: at least 8 characters, with a letter and a digit. */
fun followsPasswordRule(password: String) =
    password.length >= 8 && password.any(Char::isLetter) && password.any(Char::isDigit)
