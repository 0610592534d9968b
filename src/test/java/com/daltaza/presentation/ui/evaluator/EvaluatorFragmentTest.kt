/*
 * Drives the evaluator's practical-exam screens under Robolectric. Each test signs in, then either
 * hosts EvaluatorFragment or opens PracticalExamActivity directly, and waits with await on views,
 * dialogs or toasts instead of fixed delays. The first test chains four steps: sorting through the
 * filter sheet, searching, opening a row and grading it. The second rebuilds the fragment's view
 * after the session's token changes. The third grades an exam opened by id from an intent.
 */
package com.daltaza.presentation.ui.evaluator

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.daltaza.R
import com.daltaza.presentation.activity.PracticalExamActivity
import com.daltaza.presentation.ui.evaluator.fragment.EvaluatorFiltersDialogFragment
import com.daltaza.presentation.ui.evaluator.fragment.EvaluatorFragment
import kotlinx.coroutines.runBlocking
import lambda.LoadingDialog
import lambda.SessionStore
import lambda.SupervisionRepository
import lambda.host
import lambda.signIn
import lambda.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EvaluatorFragmentTest {

    @Test
    fun sortSearchThenGradeAPendingExam() {
        signIn()
        val fragment = EvaluatorFragment()
        val activity = host(fragment)
        val list = activity.findViewById<RecyclerView>(R.id.practical_exams_recycler_view)!!
        // The signed-in evaluator starts with two pending exams; the order and search checks below
        // rely on that count.
        await { list.adapter?.itemCount == 2 }

        // the filter sheet: collaborators Z-A puts Luis before Carla
        activity.findViewById<View>(R.id.filter_button)!!.performClick()
        // Idling the main looper lets the click's dialog-fragment transaction commit, so the sheet
        // can then be found by its TAG.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = fragment.childFragmentManager.findFragmentByTag(EvaluatorFiltersDialogFragment.TAG) as DialogFragment
        sheet.requireDialog().findViewById<RadioButton>(R.id.radio_button_colaborator_z_a)!!.isChecked = true
        sheet.requireDialog().findViewById<View>(R.id.apply_button)!!.performClick()
        // Sorting only reorders rows, so the wait is on the first child's text rather than on the
        // item count.
        await { (list.getChildAt(0) as TextView?)?.text?.startsWith("Luis") == true }

        activity.findViewById<SearchView>(R.id.search_view)!!.setQuery("carla", false)
        // Both the adapter count and the laid-out child count must reach one, so getChildAt(0) is
        // Carla's row and not a row left over from before the search.
        await { list.adapter?.itemCount == 1 && list.childCount == 1 }
        list.getChildAt(0).performClick()

        // The row click starts PracticalExamActivity; its intent is replayed into a built activity
        // so the extras reach the exam screen.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(PracticalExamActivity::class.java.name, opened.component?.className)
        val exam = Robolectric.buildActivity(PracticalExamActivity::class.java, opened).setup().get()
        assertEquals("Carla Diaz", exam.findViewById<TextView>(R.id.user_name)!!.text.toString())
        exam.findViewById<TextView>(R.id.fail_button)!!.performClick()
        await { exam.isFinishing }
        // After Carla's exam fails, only exam 1 is still pending in the repository, so grading
        // removed her exam.
        assertEquals(listOf(1L), runBlocking { SupervisionRepository().getPracticalExams() }.map { it.id })
    }

    @Test
    fun aViewMadeAgainShowsALoadErrorOnce() {
        signIn()
        val activity = host(EvaluatorFragment())
        await { activity.findViewById<RecyclerView>(R.id.practical_exams_recycler_view)?.adapter?.itemCount == 2 }
        // Replacing the fragment on the back stack destroys EvaluatorFragment's view but keeps the
        // fragment, so popping back creates the view again.
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        shadowOf(Looper.getMainLooper()).idle()
        SessionStore.save(1, "expired", null) // the next load fails
        activity.supportFragmentManager.popBackStack()
        await { ShadowDialog.getShownDialogs().any { it !is LoadingDialog } }
        // Another half second of looper time gives a second error dialog the chance to appear
        // before the count; exactly one non-loading dialog must be shown.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertEquals(1, ShadowDialog.getShownDialogs().count { it !is LoadingDialog })
    }

    @Test
    fun anotherEvaluatorsExamIsNotGraded() {
        signIn()
        val intent = Intent(ApplicationProvider.getApplicationContext(), PracticalExamActivity::class.java)
        // Exam 3 is opened by id through the intent extra, without passing through the evaluator's
        // list.
        val exam = Robolectric.buildActivity(PracticalExamActivity::class.java, intent.putExtra("practical_exam_id", 3L)).setup().get()
        exam.findViewById<TextView>(R.id.pass_button)!!.performClick()
        await { ShadowToast.getTextOfLatestToast() == exam.getString(R.string.error_message_no_content) }
        // The activity stays open after the error toast, so a refused grade does not close the
        // screen.
        assertFalse(exam.isFinishing)
    }
}
