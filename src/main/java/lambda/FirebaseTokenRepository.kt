package lambda

/** Hands the device's messaging token to the backend for the signed-in user; a failed save waits for the next start. */
class FirebaseTokenRepository {
    suspend fun saveToken(token: String) {
        // Any thrown failure is swallowed here, so callers never see an error.
        runCatching { callBackend { saveFcmToken(FcmTokenRequest(token)) } }
    }
}
