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
    @GET("main/summary")
    suspend fun summary(): SummaryResponse

    /**
     * No reply body is read.
     */
    @POST("main/brand")
    suspend fun selectBrand(@Body request: BrandRequest)

    /** Programme 0 is the user's current one; another becomes the current one. */
    @GET("main/program")
    suspend fun program(@retrofit2.http.Query("program_id") programId: Long): ProgramResponse

    /**
     * The reply is the course as started.
     */
    @POST("main/courses/{id}/start")
    suspend fun startCourse(@retrofit2.http.Path("id") courseId: Long): Course

    @GET("main/courses/{id}/content")
    suspend fun courseContent(@retrofit2.http.Path("id") courseId: Long): List<CourseContentItem>

    @POST("main/fcm-token")
    suspend fun saveFcmToken(@Body request: FcmTokenRequest)

    // --- access ---
    @POST("auth/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    /**
     * No reply body; the code goes to the e-mail or phone in the request.
     */
    @POST("auth/code")
    suspend fun sendCode(@Body request: CodeRequest)

    /**
     * The token in the reply is what register and the password recovery use next.
     */
    @POST("auth/code/verify")
    suspend fun verifyCode(@Body request: CodeCheckRequest): CodeCheckResponse

    /**
     * The caller passes the whole Authorization value; nothing is prefixed here.
     */
    @POST("auth/register")
    suspend fun register(@Header("Authorization") registerToken: String, @Body request: RegisterRequest): RegisterResponse

    /**
     * Needs the code verified for the same user.
     */
    @POST("auth/password/reset")
    suspend fun resetPassword(@Body request: PasswordResetRequest)

    /**
     * Acts on the signed-in user, so a saved session is needed.
     */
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
    @GET("content/courses/{courseId}/exam")
    suspend fun courseExam(@Path("courseId") courseId: Long): CourseExamResponse

    /**
     * The score and the passed flag are worked out by the app and sent as they are.
     */
    @POST("content/exams/{examId}/results")
    suspend fun submitExam(@Path("examId") examId: Long, @Body request: ExamResultRequest)

    /** The exam with the signed-in user's last answers and outcome. */
    @GET("content/exams/{examId}/review")
    suspend fun examReview(@Path("examId") examId: Long): CourseExamResponse

    @GET("content/lessons/{id}")
    suspend fun lesson(@Path("id") id: Long): LessonResponse

    /**
     * The reply counts the course's lessons and names what to open next.
     */
    @POST("content/lessons/{id}/complete")
    suspend fun completeLesson(@Path("id") id: Long): LessonProgressResponse

    /**
     * kind is a path segment: "gem" or "supervision", as the checklist fragments pass it.
     */
    @GET("content/checklists/{kind}/{id}/items")
    suspend fun checklistQuestions(@Path("kind") kind: String, @Path("id") id: Long): List<ChecklistQuestion>

    /**
     * Each answer is keyed by question id; a supervision checklist also names its manager.
     */
    @POST("content/checklists/{kind}/{id}/answers")
    suspend fun submitChecklist(@Path("kind") kind: String, @Path("id") id: Long, @Body request: ChecklistAnswersRequest)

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

    /**
     * The reply is the signed-in user's medals.
     */
    @GET("profile/medals")
    suspend fun medals(): List<Medal>

    /** The user's finished courses, newest first, matching [query] when there is one. */
    @GET("profile/history")
    suspend fun history(@Query("page") page: Int, @Query("size") size: Int, @Query("query") query: String?): HistoryPage

    /**
     * This is a different endpoint from profile() at users/me.
     */
    @GET("profile")
    suspend fun loadProfile(): UserProfile

    /**
     * The reply is the profile as the server saved it.
     */
    @PUT("profile")
    suspend fun saveProfile(@Body profile: UserProfile): UserProfile

    /**
     * The reply is the whole updated profile.
     */
    @PUT("profile/users/{id}/notifications")
    suspend fun updateNotifications(@Path("id") userId: Long, @Body request: NotificationsRequest): UserProfile

    /** [PhotoRequest.image]: the picture as a Base64-encoded JPEG. */
    @POST("profile/photo")
    suspend fun uploadPhoto(@Body request: PhotoRequest): PhotoResponse

    /** Ends the session of the token sent. */
    @DELETE("profile/session")
    suspend fun logout()

    /**
     * Country ids here are the values CodeRequest.countryId takes.
     */
    @GET("profile/countries")
    suspend fun countries(): List<Country>

    // --- experience ---
    @GET("experience/stores")
    suspend fun stores(): List<Store>

    /**
     * ChecklistSource reads the experience checklists through this call.
     */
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

    /**
     * The grade goes in the body; there is no reply body.
     */
    @POST("supervision/practical-exams/{id}/grade")
    suspend fun gradePracticalExam(@Path("id") id: Long, @Body request: GradeRequest)

    /** An item's details; [type]: 2 media, 3 item, 4 or 5 a document. */
    @GET("items/{id}")
    suspend fun itemDetails(@Path("id") id: Long, @Query("type") type: Int): ItemDetails
}
