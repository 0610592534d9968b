package lambda

/** The signed-in user's profile and the password check before returning to HG (the backend's sign-in). */
class ReturnToHGRepository {
    suspend fun profile(): ProfileResponse = callBackend { profile() }

    /** Throws the backend's error (3313) for a wrong password; a right one gives the user back the right to return. */
    suspend fun checkPassword(user: String, password: String) {
        callBackend { login(LoginRequest(user, password)) }
        // The flag is set only after login succeeds. A wrong password throws first and leaves it
        // as it was. SessionStore.clear does not remove it.
        SessionStore.prefs().edit().putBoolean("hasPermissionToReturnToHG", true).apply()
    }
}
