/*
 * Fills an exam outcome screen from the launching intent. The ExamResult extra picks the passed or
 * failed title and the score line, the course name is shown as passed, and the finish button takes
 * the brand colour and closes the screen.
 */
package com.daltaza.presentation.activity

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.daltaza.R
import lambda.ExamResult

/** The outcome of an exam: passed or not, the score against the pass mark, the course. */
class FinishExamActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finish_exam)
        @Suppress("DEPRECATION")
        val result = intent.getSerializableExtra("exam_result") as? ExamResult ?: ExamResult()
        findViewById<TextView>(R.id.resultTitle)!!.setText(
            if (result.passed) R.string.content_exam_passed else R.string.content_exam_failed)
        findViewById<TextView>(R.id.resultScore)!!.text =
            getString(R.string.content_exam_score, result.score, result.approval, result.correct, result.total)
        findViewById<TextView>(R.id.courseName)!!.text = intent.getStringExtra("course_name")
        findViewById<Button>(R.id.finishButton)!!.apply {
            // Without a brand_color extra the button uses #024D80, the same default that
            // CustomCheckImageLayout applies.
            backgroundTintList = ColorStateList.valueOf(Color.parseColor(intent.getStringExtra("brand_color") ?: "#024D80"))
            setOnClickListener { finish() }
        }
    }
}
