package lambda

/** Recovering a password: the code and password rules, the backend's steps (check the user, code, reset), and the
 * signed-in user's password change. */
class RecoverPasswordUseCase {

    /**
     * The whole code must be exactly four digits. "0427" passes, while "427" and "04271" do not.
     */
    fun isCodeValid(code: String) = code.matches(Regex("\\d{4}"))

    /**
     * Blank means empty or whitespace only.
     */
    fun areFieldsValid(first: String, second: String) = first.isNotBlank() && second.isNotBlank()

    fun isPasswordValid(password: String) = followsPasswordRule(password)

    fun doPasswordsMatch(password: String, confirmPassword: String) = password == confirmPassword

    /** Checks that [user] has an account and keeps the key the backend gives as the session's token. */
    suspend fun validateUser(user: String) {
        // User id 0 is stored because no one is signed in yet. A null brand colour removes the
        // saved one, so the default applies. The user is trimmed first.
        SessionStore.save(0L, callBackend { validateUser(UserCheckRequest(user.trim())) }.token, null)
    }

    /** Sends a code to a known user's e-mail ([loginType] 2) or phone (1); the client sends [token] with it. */
    suspend fun sendCode(user: String, loginType: Int, token: String): Boolean {
        callBackend { sendCode(CodeRequest(user, loginType)) }
        // True only when the call succeeds. A failure throws rather than returning false, and so
        // do the methods below.
        return true
    }

    suspend fun verifyCode(user: String, code: String): Boolean {
        callBackend { verifyCode(CodeCheckRequest(user, code)) }
        return true
    }

    suspend fun resetPassword(user: String, code: String, password: String): Boolean {
        callBackend { resetPassword(PasswordResetRequest(user, code, password)) }
        return true
    }

    /** The signed-in user's new password, checked against the current one. */
    suspend fun changePassword(currentPassword: String, newPassword: String): Boolean {
        callBackend { changePassword(PasswordChangeRequest(currentPassword, newPassword)) }
        return true
    }
}
