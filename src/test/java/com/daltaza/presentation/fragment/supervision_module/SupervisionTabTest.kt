/*
 * Tests the supervision tab in three ways: a flow through MainActivity, a fragment hosted on its
 * own, and a view model used directly. The flow picks a store and a manager, opens a module's
 * detail, opens one checklist in ContentActivity and submits it. It then checks that the detail's
 * counts change once MainActivity resumes. The other two tests cover stores with no users, where
 * the loading dialog must close, and a detail view model whose saved module list is empty.
 */
package com.daltaza.presentation.fragment.supervision_module

import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.lifecycle.SavedStateHandle
import androidx.recyclerview.widget.RecyclerView
import com.daltaza.R
import com.daltaza.presentation.activity.ContentActivity
import com.daltaza.presentation.activity.MainActivity
import com.daltaza.presentation.fragment.supervision_module.viewmodel.SupervisionModuleDetailViewModel
import com.google.gson.JsonArray
import lambda.ChecklistItem
import lambda.host
import lambda.signIn
import lambda.await
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowListPopupWindow

@RunWith(RobolectricTestRunner::class)
class SupervisionTabTest {

    @Test
    fun fromTheTabToAModuleDetailWhoseCountsFollowASubmittedChecklist() {
        signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        fun <T : android.view.View> view(id: Int) = main.findViewById<T>(id)
        fun text(id: Int) = view<TextView>(id)?.text.toString()

        // the tab shows for the brand whose supervision flag is 1
        await { view<android.view.View>(R.id.supervisionFragment)?.isShown == true }
        view<android.view.View>(R.id.supervisionFragment)!!.performClick()
        await { text(R.id.managers_dropdown) == "Marta Gil" }
        // Each store has its own default manager: store 1 switches it, store 0 switches it back,
        // and then manager 1 is chosen for the submit.
        pick(view(R.id.stores_dropdown)!!, 1)
        await { text(R.id.managers_dropdown) == "Irene Vega" }
        pick(view(R.id.stores_dropdown)!!, 0)
        await { text(R.id.managers_dropdown) == "Marta Gil" }
        pick(view(R.id.managers_dropdown)!!, 1)
        view<android.view.View>(R.id.submit_button)!!.performClick()

        // the modules of Centro, under the manager header
        await { view<RecyclerView>(R.id.module_list)?.childCount == 2 && text(R.id.manager_name) == "Ana Ruiz" }
        // A module row shows its name with its checklist count; the detail lists those two
        // checklists with none completed.
        assertEquals("Opening (2)", (view<RecyclerView>(R.id.module_list)!!.getChildAt(0) as TextView).text.toString())
        view<RecyclerView>(R.id.module_list)!!.getChildAt(0).performClick()
        await { view<RecyclerView>(R.id.recycler_checklists)?.childCount == 2 }
        assertEquals(listOf("Opening", "2", "0"), listOf(text(R.id.text_module_name), text(R.id.text_total_count), text(R.id.text_completed_count)))

        // a row opens its checklist; once it is sent, the detail counts it
        view<RecyclerView>(R.id.recycler_checklists)!!.getChildAt(1).performClick()
        // The checklist intent carries the chosen manager's id, 2, in the hg-supervision bundle.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(2L, opened.getBundleExtra("hg-supervision")!!.getLong("manager"))
        // The intent is handed to a second activity by hand, because Robolectric does not start
        // activities on its own.
        val checklist = Robolectric.buildActivity(ContentActivity::class.java, opened).setup().get()
        await { checklist.findViewById<android.view.View>(R.id.checkYes) != null }
        checklist.findViewById<android.view.View>(R.id.checkYes)!!.performClick()
        checklist.findViewById<android.view.View>(R.id.submitButton)!!.performClick()
        await { checklist.isFinishing }
        // Pausing and resuming MainActivity lets the detail reload: the completed count goes from
        // 0 to 1 while the total stays at 2.
        controller.pause().resume()
        await { text(R.id.text_completed_count) == "1" }
        assertEquals("2", text(R.id.text_total_count))
    }

    @Test
    fun withNoStoreTheLoadingEnds() {
        // Gson's add replaces each store's users with an empty array.
        signIn().state.all("stores").forEach { it.add("users", JsonArray()) }
        host(SupervisionFragment())
        // The loading dialog must end up hidden rather than stay open with nothing to load.
        await { ShadowDialog.getLatestDialog()?.isShowing == false }
    }

    @Test
    fun aDetailWithAnEmptySavedModuleFiltersToNothing() {
        // An empty saved module list leaves nothing after filtering, even when an item is given.
        val model = SupervisionModuleDetailViewModel(SavedStateHandle(mapOf("module" to arrayListOf<ChecklistItem>())))
        assertEquals(emptyList<ChecklistItem>(), model.filterItems(listOf(ChecklistItem(id = 1, moduleId = 1))))
    }

    /** Opens [dropdown]'s list and taps its item at [index], as a user does. */
    private fun pick(dropdown: AutoCompleteTextView, index: Int) {
        dropdown.showDropDown()
        val popup = ShadowListPopupWindow.getLatestListPopupWindow()
        // Waits until the popup list has drawn more rows than index, so the row to tap exists.
        await { (popup.listView?.childCount ?: 0) > index }
        popup.performItemClick(index)
    }
}
