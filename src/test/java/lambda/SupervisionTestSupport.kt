package lambda

import android.os.Looper
import backend.BackendServer
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A supervision checklist answered by [user] for [store], as the content area's submit records it. */
fun BackendServer.answer(user: Long, store: Long, checklist: Long, score: Double) {
    state.add("checklist_answers", JsonObject().apply {
        addProperty("kind", "supervision"); addProperty("user", user); addProperty("store", store)
        addProperty("checklist", checklist); addProperty("score", score)
    })
}
