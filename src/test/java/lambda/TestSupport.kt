package lambda

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the backend stand-in from its seed and signs [user] in with the sample seed's password. */
fun signIn(user: String = "ana@example.com"): BackendServer = BackendServer.ensureStarted().also {
    // login suspends, so it is run to completion before the session is saved. A failed login
    // throws here.
    val login = runBlocking { callBackend { login(LoginRequest(user, "Daltaza#2024")) } }
    SessionStore.save(login.userId, login.token, null)
}

/** A plain activity hosting [fragment]. */
fun host(fragment: Fragment): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    .also { it.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow() }

/** Runs the main looper until [done] holds (the backend answers on OkHttp's threads). */
fun await(done: () -> Boolean) {
    // At most 1000 rounds. Each advances the main looper's clock by 20 ms, then sleeps 10 ms of
    // real time so OkHttp's threads can answer.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // Checked after idling, so a condition that already holds still runs one idle round.
        if (done()) return
        Thread.sleep(10)
    }
    // Reached after about ten seconds of real sleeping without the condition holding.
    throw AssertionError("timed out")
}

/** FileProvider keeps its roots in a static cache across tests, while each test has its own files folder. */
fun forgetFileProviderRoots() = FileProvider::class.java.getDeclaredField("sCache")
    .run { isAccessible = true; (get(null) as MutableMap<*, *>).clear() }
