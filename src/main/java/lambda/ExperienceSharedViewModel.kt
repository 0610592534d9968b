package lambda

import androidx.lifecycle.ViewModel

/** The experience screens' brand colour, shared by the activity's fragments. */
class ExperienceSharedViewModel : ViewModel() {
    var themeColor: String? = null
        private set
    val displayValue get() = themeColor

    /**
     * themeColor stays null until this runs, and each call reads the colour again.
     */
    fun loadData() {
        themeColor = SessionStore.brandColor()
    }
}
