package lambda

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The selected brand's colour ([title]) and logo, as the session keeps them; [submit] shows another colour. */
class TargetViewModel : ViewModel() {
    private val mutableTitle = MutableLiveData<String?>(SessionStore.brandColor())
    val title: LiveData<String?> = mutableTitle
    val brandLogo: LiveData<String?> = MutableLiveData(brandLogo().getValue(null, null))

    fun submit(value: String) {
        mutableTitle.value = value
    }
}
