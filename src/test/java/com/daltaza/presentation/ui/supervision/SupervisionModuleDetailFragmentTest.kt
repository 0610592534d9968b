package com.daltaza.presentation.ui.supervision

import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.daltaza.R
import com.daltaza.presentation.activity.BaseActivity
import com.daltaza.presentation.ui.supervision.fragment.SupervisionModuleDetailFragment
import lambda.ChecklistItem
import lambda.answer
import lambda.signIn
import lambda.await
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupervisionModuleDetailFragmentTest {

    @Test
    fun countsOnlyCompletedChecklistsAndRefreshesAfterOne() {
        val backend = signIn()
        val module = arrayListOf(
            ChecklistItem(1, "Front door", moduleId = 1, moduleName = "Opening"),
            ChecklistItem(2, "Cash desk", moduleId = 1, moduleName = "Opening"),
        )
        val controller = Robolectric.buildActivity(BaseActivity::class.java).setup()
        val activity = controller.get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, SupervisionModuleDetailFragment()
            .apply { arguments = bundleOf("module" to module, "store" to 1L, "manager" to 1L, "manager_name" to "Marta") })
            .commitNow()
        fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()
        assertEquals(listOf("Opening", "2", "0"), listOf(text(R.id.text_module_name), text(R.id.text_total_count), text(R.id.text_completed_count)))

        // a row opens the checklist; once it is answered, coming back reloads the counts
        val rows = activity.findViewById<RecyclerView>(R.id.recycler_checklists)!!
        await { rows.childCount == 2 }
        rows.getChildAt(1).performClick()
        backend.answer(user = 1, store = 1, checklist = 2, score = 100.0)
        controller.pause().resume()
        await { text(R.id.text_completed_count) == "1" }
        assertEquals("2", text(R.id.text_total_count))
    }
}
