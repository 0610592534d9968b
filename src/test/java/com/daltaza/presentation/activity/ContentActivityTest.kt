/*
 * Drives ContentActivity end to end under Robolectric, with the server returned by signIn; the
 * tests read its recorded state back. Each test reaches the activity the way the app does. A
 * helper shows a course's content dialog on a plain home activity and clicks an entry, and
 * ContentActivity is then built from the intent that the click started. open keeps the controller,
 * so a test can rotate or pause the last activity opened. await polls until a condition on the
 * screen holds.
 */
package com.daltaza.presentation.activity

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.daltaza.R
import com.daltaza.presentation.fragment.main_module.home.HomeEvent
import com.daltaza.presentation.fragment.main_module.viewmodel.HomeViewModel
import com.daltaza.presentation.ui.supervision.fragment.SupervisionModuleDetailFragment
import com.daltaza.presentation.view.widget.CustomCheckImageLayout
import com.daltaza.presentation.view.widget.CustomNumberPicker
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.runBlocking
import lambda.ChecklistItem
import lambda.ContentRepository
import lambda.Course
import lambda.CourseContentType
import lambda.CourseStatus
import lambda.ExamAnswer
import lambda.ExamResult
import lambda.GetCourseContentFragment
import lambda.await
import lambda.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Each content type of ContentActivity opened from the place that opens it, signed in as Ana. */
@RunWith(RobolectricTestRunner::class)
class ContentActivityTest {
    /**
     * This runs as each test instance is built, before any activity is opened.
     */
    private val server = signIn()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The last activity opened, to rotate it. */
    private lateinit var controller: ActivityController<ContentActivity>

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(ContentActivity::class.java, intent).setup().also { controller = it }.get()

    /** The activity the screens under test started last. */
    private fun started() = shadowOf(app).nextStartedActivity

    /**
     * Flattens the view tree depth first, root first; a leaf gives a list of just itself.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** Opens [item] of the course "Customer service" from its content dialog, shown as the home shows it. */
    private fun fromCourseDialog(item: String): ContentActivity {
        // The OpenCourse event is sent on this activity's HomeViewModel before the dialog is shown
        // in the same activity, the way the home screen opens a course.
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ViewModelProvider(home)[HomeViewModel::class.java]
            .sendEvent(HomeEvent.CourseContent.OpenCourse(Course(1, "Customer service", CourseStatus.IN_PROGRESS, 1, null)))
        GetCourseContentFragment().show(home.supportFragmentManager, "GetCourseContentFragment")
        lateinit var button: View
        // The dialog's buttons appear later, so the wait retries until a Button with the item's
        // text exists and keeps it for the click.
        await { views(ShadowDialog.getLatestDialog()?.window?.decorView ?: return@await false)
            .firstOrNull { it is Button && it.text == item }?.also { button = it } != null }
        button.performClick()
        return open(started())
    }

    private fun ContentActivity.click(id: Int) {
        // Waits until the view exists and is enabled, so a click never reaches a button that is
        // absent or still disabled.
        await { findViewById<View>(id)?.isEnabled == true }
        findViewById<View>(id)!!.performClick()
    }

    /**
     * Handles both AppCompat and framework alert dialogs, then idles the main looper so the
     * click's handlers have run before the test goes on.
     */
    private fun dialogButton(which: Int) = ShadowDialog.getLatestDialog()
        .let { (it as? AlertDialog)?.getButton(which) ?: (it as android.app.AlertDialog).getButton(which) }.performClick()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun aLessonFromTheCourseDialogCompletesAndOffersTheNextThenTheExam() {
        // The course has two lessons and then its exam: finishing the first leaves 1, and the
        // second's action button asks for the exam of course 1.
        val first = fromCourseDialog("Greeting")
        await { first.findViewById<TextView>(R.id.lessonTitle)?.text == "Greeting" }
        first.click(R.id.finishButton)
        await { first.findViewById<TextView>(R.id.detailText)?.text == "Lessons left: 1" }
        // a rotation keeps the lesson's end on screen
        val rotated = controller.recreate().get()
        await { rotated.findViewById<TextView>(R.id.detailText)?.text == "Lessons left: 1" }
        rotated.click(R.id.actionButton)
        val second = open(started())
        await { second.findViewById<TextView>(R.id.lessonTitle)?.text == "Closing the sale" }
        second.click(R.id.finishButton)
        second.click(R.id.actionButton)
        val exam = started()
        // The exam is requested by content type and course id, the extras ContentActivity opens it
        // with.
        assertEquals(CourseContentType.EXAM to 1L, exam.getSerializableExtra("container_type_param") to exam.getLongExtra("content_course_id", 0))
    }

    @Test
    fun aLessonTheServerDoesNotKnowShowsTheErrorAndCloses() {
        // Id 999 is unknown to the server, so the load fails and an error dialog appears;
        // confirming it finishes the activity.
        val activity = open(Intent(app, ContentActivity::class.java)
            .putExtra("container_type_param", CourseContentType.MICRO_LESSON).putExtra("content_id", 999L))
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
    }

    /** Answers the exam of "Customer service" with the options clicked per question; returns the result shown next. */
    private fun takeExam(vararg answers: List<Int>): ExamResult {
        // backButton is clicked once per page: past the header, after each question's options, and
        // once more after the last question to finish.
        val activity = fromCourseDialog("Customer service")
        for (options in answers) {
            activity.click(R.id.backButton)
            // the picture options show their pictures, served by the backend
            await { activity.findViewById<CustomCheckImageLayout>(options[0])?.imageView?.drawable is BitmapDrawable }
            // Option ids double as view ids, so clicking 211 and then 212 selects both options of
            // question 2.
            options.forEach { activity.click(it) }
        }
        activity.click(R.id.backButton)
        await { activity.isFinishing }
        val finish = started()
        assertEquals(FinishExamActivity::class.java.name, finish.component!!.className)
        val result = finish.getSerializableExtra("exam_result") as ExamResult
        // the result screen tells the outcome
        assertEquals(app.getString(if (result.passed) R.string.content_exam_passed else R.string.content_exam_failed),
            Robolectric.buildActivity(FinishExamActivity::class.java, finish).setup().get()
                .findViewById<TextView>(R.id.resultTitle)!!.text.toString())
        return result
    }

    @Test
    fun anExamAnsweredRightPassesIsStoredAndItsStartIsLogged() {
        // question 2 is multiple choice: both right options are kept
        assertEquals(ExamResult(100, 80, true, 2, 2), takeExam(listOf(111), listOf(211, 212)))
        // One stored row with score 100 shows the exam was submitted exactly once.
        assertEquals(100, server.state.all("exam_results").single()["score"].asInt)
        assertTrue(FirebaseAnalytics.events.any { it.name == "hg_start_exam" && it.params.getLong("course_id") == 1L })
    }

    /**
     * On question 1, option 112 replaces 111, and on question 2, 211 alone misses 212. That makes
     * 0 of 2 right, below the pass mark of 80.
     */
    @Test
    fun anExamAnsweredWrongFails() {
        // question 1 is single choice: the option chosen last (the wrong one) is the answer
        assertEquals(ExamResult(0, 80, false, 0, 2), takeExam(listOf(111, 112), listOf(211)))
    }

    @Test
    fun anExamErrorIsShownOnceWhenTheAppComesBack() {
        open(Intent(app, ContentActivity::class.java)
            .putExtra("container_type_param", CourseContentType.EXAM).putExtra("content_course_id", 999L))
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        // This counts the dialogs shown so far. Coming back after stop must not show the error
        // again, so the count must stay the same.
        val shown = ShadowDialog.getShownDialogs().size
        controller.pause().stop().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun quittingAnExamAsksFirst() {
        val activity = fromCourseDialog("Customer service")
        // Back on an exam opens a confirmation instead of leaving; its positive button finishes
        // the activity.
        @Suppress("DEPRECATION") activity.onBackPressed()
        assertFalse(activity.isFinishing)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
    }

    /** Nothing in the app opens a review: it is opened with ContentActivity's own extras. */
    @Test
    fun aReviewShowsTheAnswersMarked() {
        // A failed submission of exam 201 with option 112 for part 11 is stored first, so the
        // review has an answer to mark.
        runBlocking { ContentRepository.submitExam(201, listOf(ExamAnswer(11, listOf(112))), ExamResult(0, 80, false, 0, 2)) }
        val activity = open(Intent(app, ContentActivity::class.java)
            .putExtra("container_type_param", CourseContentType.REVIEW_EXAM).putExtra("content_id", 201L))
        // The review marks the stored choice as selected and disabled, and leaves the other option
        // unselected.
        await { activity.findViewById<CustomCheckImageLayout>(112)?.isSelected == true }
        assertFalse(activity.findViewById<CustomCheckImageLayout>(112)!!.isEnabled)
        assertFalse(activity.findViewById<CustomCheckImageLayout>(111)!!.isSelected)
    }

    @Test
    fun aGemChecklistFromItsStartScreenSendsItsAnswers() {
        // The start screen's bundle names checklist 1 in store 2; its start button starts the
        // checklist activity.
        Robolectric.buildActivity(StartExperienceActivity::class.java, Intent(app, StartExperienceActivity::class.java)
            .putExtra("hg-checklist-experience", bundleOf("checklist_id" to 1L, "store" to 2L, "checklist_name" to "Welcome")))
            .setup().get().findViewById<View>(R.id.start_button)!!.performClick()
        val activity = open(started())
        // The answers in order are no, the text Shoes, and the picker child at index 7, which is
        // sent as 7.
        activity.click(R.id.checkNo)
        val fields = views(activity.findViewById(R.id.checklistItems)!!)
        (fields.first { it is EditText } as EditText).setText("Shoes")
        (fields.first { it is CustomNumberPicker } as CustomNumberPicker).getChildAt(7).performClick()
        activity.click(R.id.submitButton)
        await { activity.isFinishing }
        val sent = server.state.all("checklist_answers").single()
        // A gem checklist is sent with kind gem, its store and, for these answers, a score of 0.0.
        assertEquals(listOf("gem", "2", "0.0"), listOf(sent["kind"].asString, sent["store"].asString, sent["score"].asString))
        assertEquals(listOf("no", "Shoes", "7"), sent["answers"].asJsonArray.map { it.asJsonObject["value"].asString })
    }

    @Test
    fun aSupervisionChecklistFromItsModuleAsksBeforeLeavingAndSendsItsAnswers() {
        // The module screen runs on a bare BaseActivity with one checklist item of module Opening,
        // for manager 2.
        val module = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        module.supportFragmentManager.beginTransaction().add(android.R.id.content, SupervisionModuleDetailFragment().apply {
            arguments = bundleOf("store" to 1L, "manager" to 2L, "manager_name" to "Luis",
                "module" to arrayListOf(ChecklistItem(1, "Front door", moduleId = 1, moduleName = "Opening")))
        }).commitNow()
        val rows = module.findViewById<RecyclerView>(R.id.recycler_checklists)!!
        await { rows.childCount == 1 }
        rows.getChildAt(0).performClick()
        val activity = open(started())
        await { activity.findViewById<View>(R.id.checkYes) != null }
        // Back asks before leaving, and the negative button keeps the checklist open.
        @Suppress("DEPRECATION") activity.onBackPressed()
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(activity.isFinishing)
        activity.click(R.id.checkYes)
        (views(activity.findViewById(R.id.checklistItems)!!).first { it is EditText } as EditText).setText("On time")
        activity.click(R.id.submitButton)
        await { activity.isFinishing }
        val sent = server.state.all("checklist_answers").single()
        // A supervision checklist carries the manager instead, and its one yes answer scores
        // 100.0.
        assertEquals(listOf("supervision", "2", "100.0"), listOf(sent["kind"].asString, sent["manager"].asString, sent["score"].asString))
    }
}
