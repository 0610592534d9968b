package lambda

import android.os.Looper
import backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The content tests' setup: the backend stand-in from its seed, signed in as its first user. */
object ContentTestSupport {
    fun signIn(): BackendServer {
        val server = BackendServer.ensureStarted()
        val login = runBlocking { ApiClient.api.login(LoginRequest("ana@example.com", "Daltaza#2024")) }
        SessionStore.save(login.userId, login.token, "#024D80")
        return server
    }

    /** Runs the main looper until [done] holds (backend replies arrive on other threads). */
    fun waitFor(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }
}
