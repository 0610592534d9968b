package lambda

import android.content.Context
import android.util.Base64
import com.daltaza.application.Application
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/** A value from the server; without `fetch`, the one this repository loaded last (when there is one). */
open class CachedLoad<T>(private val get: suspend () -> T) {
    /**
     * Null until the first successful get. A later fetch replaces it, and a failed one leaves it
     * as it was.
     */
    private var last: T? = null

    /**
     * Without fetch and with a loaded value, this emits that value and never calls the server.
     * Otherwise it calls get and keeps the result. A failing get throws into the flow.
     */
    fun load(fetch: Boolean): Flow<T> = flow { emit(last?.takeUnless { fetch } ?: get().also { last = it }) }
}

/** The awards catalogue. */
class AwardsRepository : CachedLoad<List<AwardItem>>({ callBackend { awards() } })

class ProfileRepository : CachedLoad<UserProfile>({ callBackend { loadProfile() } })

/**
 * A null list counts as nothing loaded, so every load of it calls the server again.
 */
class MedalsRepository : CachedLoad<List<Medal>?>({ callBackend { medals() } })

class RecognitionRepository {
    // One cache per user id, so one user's recognitions are never served for another. Entries stay
    // for this repository's lifetime.
    private val loads = HashMap<Long, CachedLoad<List<Recognition>>>()

    fun load(userId: Long, fetch: Boolean) =
        loads.getOrPut(userId) { CachedLoad { callBackend { recognitions(userId) } } }.load(fetch)
}

/** Saves a recognition's image in the app's cache, where the FileProvider can share it. */
class RecognitionDownloader {
    fun download(id: Long, name: String): Flow<File> = flow {
        val image = Base64.decode(callBackend { recognitionFile(id) }.file, Base64.DEFAULT)
        // Each run of non-word characters becomes one underscore, so the name cannot leave the
        // cache directory. For example, "Best Seller 2/3" becomes "Best_Seller_2_3.jpg". The same
        // name overwrites the earlier file.
        val file = File(Application.instanceV2.cacheDir, name.replace(Regex("\\W+"), "_") + ".jpg")
        file.writeBytes(image)
        emit(file)
    }.flowOn(Dispatchers.IO)
}

/** Turns the user's notifications on or off, on the server and in the "hg-notifications" preference. */
class UpdateProfileRepository {
    fun update(userId: Long, enabled: Boolean): Flow<UserProfile> = flow {
        val profile = callBackend { updateNotifications(userId, NotificationsRequest(enabled)) }
        // The preference is written only after the server accepts the change. A failed call throws
        // first and leaves it unchanged.
        Application.instanceV2.getSharedPreferences("hg-notifications", Context.MODE_PRIVATE).edit()
            .putBoolean("hg-notifications", enabled).apply()
        emit(profile)
    }
}

/** Signs the account out of this device: the server ends the session and the saved session is cleared. */
class DeleteAccountRepository {
    fun delete(): Flow<Unit> = flow {
        // The saved session is cleared only after the server's logout succeeds. If logout throws,
        // the session stays.
        callBackend { logout() }
        SessionStore.clear()
        emit(Unit)
    }
}

/** Uploads a profile picture. */
class FileImportHelper {
    fun upload(file: File): Flow<PhotoResponse> = flow {
        // NO_WRAP keeps the Base64 text on one line. The whole file is read into memory, off the
        // main thread.
        val image = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
        emit(callBackend { uploadPhoto(PhotoRequest(image)) })
    }.flowOn(Dispatchers.IO)
}
