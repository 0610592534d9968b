/*
 * Shows the user and course names from the intent and grades the exam through
 * SupervisionRepository when pass or fail is tapped. Each grade runs in lifecycleScope and is
 * cancelled with the activity. Success closes the screen, and an exception becomes a long toast of
 * its mapped message.
 */
package com.daltaza.presentation.activity

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.daltaza.R
import kotlinx.coroutines.launch
import lambda.SupervisionRepository
import lambda.toErrorInfo

/** A collaborator's practical exam (opened by PracticalExamNavigator): the evaluator passes or fails it. */
class PracticalExamActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practical_exam)
        findViewById<TextView>(R.id.user_name)!!.text = intent.getStringExtra("user_name_arg")
        findViewById<TextView>(R.id.course_name)!!.text = intent.getStringExtra("course_name_arg")
        findViewById<TextView>(R.id.pass_button)!!.setOnClickListener { grade(true) }
        findViewById<TextView>(R.id.fail_button)!!.setOnClickListener { grade(false) }
    }

    private fun grade(passed: Boolean) {
        // A missing practical_exam_id extra reads as 0, and that id is sent as is.
        val id = intent.getLongExtra("practical_exam_id", 0)
        lifecycleScope.launch {
            try {
                SupervisionRepository().gradePracticalExam(id, passed)
                // finish runs only after the call returns, so a failed grade keeps the screen open
                // and the user can tap again.
                finish()
            } catch (e: Exception) {
                Toast.makeText(this@PracticalExamActivity, e.toErrorInfo().messageRes, Toast.LENGTH_LONG).show()
            }
        }
    }
}
