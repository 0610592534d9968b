package lambda

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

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
    @GET("content/courses/{courseId}/exam")
    suspend fun courseExam(@Path("courseId") courseId: Long): CourseExamResponse

    @POST("content/exams/{examId}/results")
    suspend fun submitExam(@Path("examId") examId: Long, @Body request: ExamResultRequest)

    /** The exam with the signed-in user's last answers and outcome. */
    @GET("content/exams/{examId}/review")
    suspend fun examReview(@Path("examId") examId: Long): CourseExamResponse

    @GET("content/lessons/{id}")
    suspend fun lesson(@Path("id") id: Long): LessonResponse

    @POST("content/lessons/{id}/complete")
    suspend fun completeLesson(@Path("id") id: Long): LessonProgressResponse

    @GET("content/checklists/{kind}/{id}/items")
    suspend fun checklistQuestions(@Path("kind") kind: String, @Path("id") id: Long): List<ChecklistQuestion>

    @POST("content/checklists/{kind}/{id}/answers")
    suspend fun submitChecklist(@Path("kind") kind: String, @Path("id") id: Long, @Body request: ChecklistAnswersRequest)

    // --- profile ---

    // --- experience ---

    // --- supervision ---
}
