package lambda

import android.os.Looper
import backend.BackendServer
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the backend stand-in from its seed and signs Ana (user 1, manager of exams 1 and 2) in. */
fun signInToFreshBackend(): BackendServer = BackendServer.ensureStarted().also {
    runBlocking {
        val reply = ApiClient.api.login(LoginRequest("ana@example.com", "Daltaza#2024"))
        SessionStore.save(reply.userId, reply.token, null)
    }
}

/** A supervision checklist answered by [user] for [store], as the content area's submit records it. */
fun BackendServer.answer(user: Long, store: Long, checklist: Long, score: Double) {
    state.add("checklist_answers", JsonObject().apply {
        addProperty("kind", "supervision"); addProperty("user", user); addProperty("store", store)
        addProperty("checklist", checklist); addProperty("score", score)
    })
}

/** Runs the main looper until [done] holds (the backend answers on another thread). */
fun waitUntil(done: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}
