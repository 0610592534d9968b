package lambda

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The backend's calls, one section per area. The client adds the saved session's token as the
 * Authorization header; errors reach the callers through [callBackend].
 */
interface BackendApi {

    // --- main ---

    // --- access ---
    @POST("auth/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    @POST("auth/code")
    suspend fun sendCode(@Body request: CodeRequest)

    @POST("auth/code/verify")
    suspend fun verifyCode(@Body request: CodeCheckRequest): CodeCheckResponse

    @POST("auth/register")
    suspend fun register(@Header("Authorization") registerToken: String, @Body request: RegisterRequest): RegisterResponse

    @POST("auth/password/reset")
    suspend fun resetPassword(@Body request: PasswordResetRequest)

    @POST("auth/password/change")
    suspend fun changePassword(@Body request: PasswordChangeRequest)

    @GET("users/me")
    suspend fun profile(): ProfileResponse

    /** The check of a known e-mail or phone before recovering its password: a key for that user. */
    @POST("auth/validate")
    suspend fun validateUser(@Body request: UserCheckRequest): CodeCheckResponse

    @POST("users/me/avatar")
    suspend fun uploadAvatar(@Body request: AvatarRequest): AvatarResponse

    // --- content ---

    // --- profile ---

    // --- experience ---

    // --- supervision ---
}
