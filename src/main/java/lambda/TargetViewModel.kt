package lambda

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The selected brand's colour ([brandColor]) and logo, as the session keeps them; [submit] shows another colour. */
class TargetViewModel : ViewModel() {
    /**
     * Read once, when the view model is created; later session changes reach it only through
     * submit.
     */
    private val mutableBrandColor = MutableLiveData<String?>(SessionStore.brandColor())
    val brandColor: LiveData<String?> = mutableBrandColor
    /**
     * Read once, when the view model is created; nothing updates it afterwards.
     */
    val brandLogo: LiveData<String?> = MutableLiveData(brandLogo().getValue(null, null))

    fun submit(value: String) {
        mutableBrandColor.value = value
    }
}
