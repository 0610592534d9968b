package lambda

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The pages of an exam: the header slide, then one slide per question. */
class SlideAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {
    private val fragments = mutableListOf<Fragment>()

    fun addFragment(fragment: Fragment) {
        // Nothing is notified, so add every fragment before the adapter is attached.
        fragments.add(fragment)
    }

    fun getItem(position: Int): Fragment = fragments[position]

    override fun getItemCount() = fragments.size

    /**
     * Returns the same instance that was added at this position.
     */
    override fun createFragment(position: Int) = fragments[position]
}
