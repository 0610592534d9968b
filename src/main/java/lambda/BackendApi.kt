package lambda

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The backend's calls, one section per area. The client adds the saved session's token as the
 * Authorization header; errors reach the callers through [callBackend].
 */
interface BackendApi {

    // --- main ---
    @GET("main/summary")
    suspend fun summary(): SummaryResponse

    @POST("main/brand")
    suspend fun selectBrand(@Body request: BrandRequest)

    /** Programme 0 is the user's current one; another becomes the current one. */
    @GET("main/program")
    suspend fun program(@retrofit2.http.Query("program_id") programId: Long): ProgramResponse

    @POST("main/courses/{id}/start")
    suspend fun startCourse(@retrofit2.http.Path("id") courseId: Long): Course

    @GET("main/courses/{id}/content")
    suspend fun courseContent(@retrofit2.http.Path("id") courseId: Long): List<CourseContentItem>

    @POST("main/fcm-token")
    suspend fun saveFcmToken(@Body request: FcmTokenRequest)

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

    // --- experience ---
    @GET("experience/stores")
    suspend fun stores(): List<Store>

    @GET("experience/employees/{id}/checklists")
    suspend fun experienceChecklists(@Path("id") employeeId: Long): List<ChecklistItem>

    // --- supervision ---
    @GET("supervision/stores/{storeId}/managers")
    suspend fun storeManagers(@Path("storeId") storeId: Long): List<Manager>

    /** A store's supervision checklists, with the given supervisor's results. */
    @GET("supervision/users/{userId}/stores/{storeId}/checklists")
    suspend fun supervisionChecklists(@Path("userId") userId: Long, @Path("storeId") storeId: Long): List<ChecklistItem>

    /** The signed-in evaluator's practical exams that wait for a grade. */
    @GET("supervision/practical-exams")
    suspend fun pendingPracticalExams(): List<PracticalExam>

    @POST("supervision/practical-exams/{id}/grade")
    suspend fun gradePracticalExam(@Path("id") id: Long, @Body request: GradeRequest)

    /** An item's details; [type]: 2 media, 3 item, 4 or 5 a document. */
    @GET("items/{id}")
    suspend fun itemDetails(@Path("id") id: Long, @Query("type") type: Int): ItemDetails
}
