package lambda

/** What an exam slide and its option rows tell the screen that holds them. */
interface SlideListener {
    /**
     * Every callback has an empty default, so a listener overrides only the ones it needs.
     */
    fun onNextEnabledChanged(enabled: Boolean) {}
    fun onSlideAnswerChanged() {}
    fun onBoxDataChanged(boxData: SlideBoxData) {}
    fun onOptionsRendered() {}
    fun onSelectionChanged(boxData: SlideBoxData) {}
}
