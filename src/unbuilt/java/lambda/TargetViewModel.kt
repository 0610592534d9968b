package lambda

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The selected brand's colour ([title]) and logo, as the session keeps them; [submit] shows another colour. */
class TargetViewModel : ViewModel() {
    private val session = TokenStore()
    private val mutableTitle = MutableLiveData<String?>(session.getToken())
    val title: LiveData<String?> = mutableTitle
    val brandLogo: LiveData<String?> = MutableLiveData(session.getBrandLogo())

    fun submit(value: String) {
        mutableTitle.value = value
    }
}
