package com.daltaza.presentation.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.daltaza.R
import com.daltaza.presentation.view.widget.CustomCheckImageLayout
import com.daltaza.presentation.view.widget.CustomNumberPicker
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.runBlocking
import lambda.ContentRepository
import lambda.signIn
import lambda.await
import lambda.CourseContentType
import lambda.ExamAnswer
import lambda.ExamResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Each content type opened the way the app opens it: ContentActivity with its extras. */
@RunWith(RobolectricTestRunner::class)
class ContentActivityTest {
    private val server = signIn()

    private fun open(type: CourseContentType, extras: Bundle) = Robolectric.buildActivity(ContentActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), ContentActivity::class.java)
            .putExtra("container_type_param", type).putExtras(extras)).setup().get()

    private fun ContentActivity.click(id: Int) {
        await { findViewById<View>(id)?.isEnabled == true }
        findViewById<View>(id)!!.performClick()
    }

    private fun lastDialogButton(which: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which)

    @Test
    fun aFinishedLessonOffersTheNextOne() {
        val activity = open(CourseContentType.MICRO_LESSON, bundleOf("content_id" to 101L, "content_course_id" to 1L))
        await { activity.findViewById<TextView>(R.id.lessonTitle)?.text == "Greeting" }
        activity.click(R.id.finishButton)
        activity.click(R.id.actionButton)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(102L, next.getLongExtra("content_id", 0))
        assertEquals(CourseContentType.MICRO_LESSON, next.getSerializableExtra("container_type_param"))
    }

    /** Answers course 1's exam with the options given per question; returns the result shown next. */
    private fun takeExam(vararg answers: List<Int>): ExamResult {
        val activity = open(CourseContentType.EXAM, bundleOf("content_course_id" to 1L))
        for (options in answers) {
            activity.click(R.id.backButton)
            options.forEach { activity.click(it) }
        }
        activity.click(R.id.backButton)
        await { activity.isFinishing }
        val finish = shadowOf(activity).nextStartedActivity
        assertEquals(FinishExamActivity::class.java.name, finish.component!!.className)
        return finish.getSerializableExtra("exam_result") as ExamResult
    }

    @Test
    fun anExamAnsweredRightPassesAndItsStartIsLogged() {
        assertTrue(takeExam(listOf(111), listOf(211, 212)).passed)
        assertTrue(FirebaseAnalytics.events.any { it.name == "hg_start_exam" && it.params.getLong("course_id") == 1L })
    }

    @Test
    fun anExamAnsweredWrongFails() = assertFalse(takeExam(listOf(112), listOf(211)).passed)

    @Test
    fun quittingAnExamAsksFirst() {
        val activity = open(CourseContentType.EXAM, bundleOf("content_course_id" to 1L))
        @Suppress("DEPRECATION") activity.onBackPressed()
        assertFalse(activity.isFinishing)
        lastDialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { activity.isFinishing }
    }

    @Test
    fun aReviewShowsTheAnswersMarked() {
        runBlocking { ContentRepository.submitExam(201, listOf(ExamAnswer(11, listOf(112))), ExamResult(0, 80, false, 0, 2)) }
        val activity = open(CourseContentType.REVIEW_EXAM, bundleOf("content_id" to 201L))
        await { activity.findViewById<CustomCheckImageLayout>(112)?.isSelected == true }
        val chosen = activity.findViewById<CustomCheckImageLayout>(112)!!
        assertFalse(chosen.isEnabled)
        assertFalse(activity.findViewById<CustomCheckImageLayout>(111)!!.isSelected)
    }

    @Test
    fun aGemChecklistSendsItsAnswers() {
        val activity = open(CourseContentType.GEM, bundleOf("hg-experience" to bundleOf("checklist_id" to 1L, "store" to 2L)))
        activity.click(R.id.checkNo)
        activity.findViewById<View>(R.id.checklistItems)!!.let { list ->
            val field = mutableListOf<View>().also { collect(list, it) }
            (field.first { it is EditText } as EditText).setText("Shoes")
            (field.first { it is CustomNumberPicker } as CustomNumberPicker).getChildAt(7).performClick()
        }
        activity.click(R.id.submitButton)
        await { activity.isFinishing }
        val sent = server.state.all("checklist_answers").single()
        assertEquals(listOf("2", "0.0"), listOf(sent["store"].asString, sent["score"].asString))
        assertEquals("7", sent["answers"].asJsonArray[2].asJsonObject["value"].asString)
    }

    @Test
    fun leavingASupervisionChecklistAsksFirst() {
        val activity = open(CourseContentType.SUPERVISION, bundleOf("hg-supervision" to
            bundleOf("checklist_id" to 1L, "store" to 1L, "manager" to 2L, "checklist_name" to "Shelves")))
        await { activity.findViewById<View>(R.id.checkYes) != null }
        @Suppress("DEPRECATION") activity.onBackPressed()
        lastDialogButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertFalse(activity.isFinishing)
    }

    private fun collect(view: View, into: MutableList<View>) {
        into += view
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), into)
    }
}
