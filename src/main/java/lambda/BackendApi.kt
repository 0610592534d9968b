package lambda

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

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

    // --- content ---

    // --- profile ---
    @GET("profile/summary")
    suspend fun profileSummary(): UserSummary

    @GET("profile/awards")
    suspend fun awards(): List<AwardItem>

    @GET("profile/users/{id}/recognitions")
    suspend fun recognitions(@Path("id") userId: Long): List<Recognition>

    /** The recognition as a JPEG image, Base64-encoded. */
    @GET("profile/recognitions/{id}/file")
    suspend fun recognitionFile(@Path("id") id: Long): FileResponse

    @GET("profile/medals")
    suspend fun medals(): List<Medal>

    /** The user's finished courses, newest first, matching [query] when there is one. */
    @GET("profile/history")
    suspend fun history(@Query("page") page: Int, @Query("size") size: Int, @Query("query") query: String?): HistoryPage

    @GET("profile")
    suspend fun loadProfile(): UserProfile

    @PUT("profile")
    suspend fun saveProfile(@Body profile: UserProfile): UserProfile

    @PUT("profile/users/{id}/notifications")
    suspend fun updateNotifications(@Path("id") userId: Long, @Body request: NotificationsRequest): UserProfile

    /** [PhotoRequest.image]: the picture as a Base64-encoded JPEG. */
    @POST("profile/photo")
    suspend fun uploadPhoto(@Body request: PhotoRequest): PhotoResponse

    /** Ends the session of the token sent. */
    @DELETE("profile/session")
    suspend fun logout()

    @GET("profile/countries")
    suspend fun countries(): List<Country>

    // --- experience ---

    // --- supervision ---
}
