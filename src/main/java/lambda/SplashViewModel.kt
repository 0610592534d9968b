package lambda

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** The start's two decisions: the force-update URL of the remote config ("" = none), then the signed-in user (0 = none). */
class SplashViewModel : ViewModel() {
    private val url = MutableLiveData<String>()
    private val userId = MutableLiveData<Long>()
    val urlLiveData: LiveData<String>? = url
    val userIdLiveData: LiveData<Long>? = userId

    /**
     * Called once the remote config fetch has ended; the URL is decided before the user.
     */
    fun onConfigFetched() {
        url.value = FirebaseRemoteConfig.getInstance().getString("force_update_url")
    }

    /**
     * The session's id goes out as it is; 0 means nobody is signed in.
     */
    fun checkNavigation() {
        userId.value = SessionStore.getUserId()
    }
}
