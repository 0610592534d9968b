package lambda

import backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The access calls through the app's own use cases against the backend stand-in (seed: ana@example.com). */
@RunWith(RobolectricTestRunner::class)
class AccessUseCasesTest {
    @Before
    fun server() {
        BackendServer.ensureStarted()
    }

    private fun code(error: Throwable?) = (error as AppError).code

    private fun otherThan(code: String) = "%04d".format((code.toInt() + 1) % 10000)

    @Test
    fun wrongPasswordGivesTheAppsErrorCodeAndNoSession() = runBlocking {
        assertEquals(3313, code(runCatching { LoginUseCase()("ana@example.com", "Wrong#2024") }.exceptionOrNull()))
        assertNull(SessionStore.getToken())
    }

    @Test
    fun loginSavesTheSessionTokenStoreReads() = runBlocking {
        val session = LoginUseCase()("ana@example.com", "Daltaza#2024")
        assertEquals(1L, session.userId)
        assertEquals(session.token, TokenStore().getToken())
    }

    @Test
    fun registerCodeMustMatchTheGeneratedOneThenTheAccountSignsIn() = runBlocking {
        val repository = RegisterRepository()
        repository.sendCode("new@example.com", null, "E2001", null)
        val sent = BackendServer.code("new@example.com")!!
        assertEquals(3312, code(runCatching { repository.verifyCode("new@example.com", otherThan(sent), "E2001") }.exceptionOrNull()))
        assertNull(RegisterSession.registerToken())

        assertTrue(repository.verifyCode("new@example.com", sent, "E2001"))
        val reply = repository.register("new@example.com", "", "Secret123", "Eva", "Paz", "2000-01-02", "F",
            RegisterSession.nui(), RegisterSession.registerToken()!!, null)
        assertEquals(reply.userId, SessionStore.getUserId())
        assertEquals(reply.userId, LoginUseCase()("new@example.com", "Secret123").userId)
    }

    @Test
    fun forgotPasswordResetsWithTheCodeOfAKnownUser() = runBlocking {
        val recover = RecoverPasswordUseCase()
        assertEquals(3101, code(runCatching { recover.validateUser("nobody@example.com") }.exceptionOrNull()))
        recover.validateUser("ana@example.com")
        assertTrue(recover.sendCode("ana@example.com", 2, SessionHolder.getToken()!!))
        val sent = BackendServer.code("ana@example.com")!!
        assertEquals(3312, code(runCatching { recover.resetPassword("ana@example.com", otherThan(sent), "NewPass123") }.exceptionOrNull()))
        assertTrue(recover.resetPassword("ana@example.com", sent, "NewPass123"))
        assertEquals(1L, LoginUseCase()("ana@example.com", "NewPass123").userId)
    }
}
