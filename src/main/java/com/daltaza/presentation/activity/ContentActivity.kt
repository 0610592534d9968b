/*
 * Shows one content screen picked by a CourseContentType extra and passes it the ids it needs. The
 * extras come in three groups: top-level long ids, a nested supervision Bundle, and a nested gem
 * Bundle. Each is read once in onCreate and repacked for the chosen fragment. Back presses go
 * first to the current fragment's own handler for four fragment types. The view binding exists
 * only between onCreate and onDestroy.
 */
package com.daltaza.presentation.activity

import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.daltaza.R

import lambda.ActivityContentBinding
import lambda.CourseContentType
import lambda.ExamFragment
import lambda.FragmentHost
import lambda.GemChecklistFragment
import lambda.MicroLessonFragment
import lambda.ReviewExamFragment
import lambda.SupervisionFragment

class ContentActivity: AppCompatActivity(), FragmentHost {

    /**
     * Nullable backing field for the binding. The binding getter throws if it is read before
     * onCreate sets this field or after onDestroy clears it.
     */
    private var _binding: ActivityContentBinding? = null
    private val binding get() = _binding!!

    companion object {
        /**
         * The extra must hold a Serializable CourseContentType, because onCreate casts to that
         * type.
         */
        const val CONTAINER_TYPE_PARAM = "container_type_param"
        const val CONTENT_ID_DATA = "content_id"
        const val CONTENT_COURSE_ID = "content_course_id"
        const val CONTENT_PROGRAM_ID = "content_program_id"
        const val CONTENT_PROGRAM_HISTORY_TOKEN = "content_program_history_flag"
        internal const val BRAND_LOGO = "hg-brand-logo"
        /**
         * Key of a nested Bundle. Inside it, HS_CHECKLIST_ID, HS_STORE_ID and BRAND_LOGO are read;
         * the first two keys are also used inside the supervision Bundle.
         */
        const val HS_GEM_BUNDLE = "hg-experience"
        const val HS_CHECKLIST_ID = "checklist_id"
        const val HS_STORE_ID = "store"
        const val HS_SUPERVISION_BUNDLE = "hg-supervision"
        const val HS_MANAGER_ID = "manager"
        const val HS_MANAGER_NAME = "manager_name"
        const val HS_CHECKLIST_NAME = "checklist_name"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityContentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // On Tiramisu and later, the typed getter returns null for a missing or mismatched extra,
        // and the when below then falls to its empty else branch. On older versions the untyped
        // value is cast, which throws if the extra is absent or of another type.
        val containerTypeParams = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(CONTAINER_TYPE_PARAM, CourseContentType::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(CONTAINER_TYPE_PARAM) as CourseContentType
        }
        // A missing top-level id becomes -1 and is passed on unchanged to the fragment.
        val contentId = intent.getLongExtra(CONTENT_ID_DATA, -1L)
        val courseId = intent.getLongExtra(CONTENT_COURSE_ID, -1L)
        val programId = intent.getLongExtra(CONTENT_PROGRAM_ID, -1L)
        val programHistoryFlag = intent.getBooleanExtra(CONTENT_PROGRAM_HISTORY_TOKEN, false)
        val supervisionBundle = intent.getBundleExtra(HS_SUPERVISION_BUNDLE)
        // The -1 default applies only when the whole supervision Bundle is absent. If the Bundle
        // exists but lacks a key, Bundle.getLong gives 0. For example, a Bundle holding only a
        // store id yields managerId 0 and checklistId 0.
        val managerId = supervisionBundle?.getLong(HS_MANAGER_ID) ?: -1
        val storeId = supervisionBundle?.getLong(HS_STORE_ID) ?: -1
        val checklistId = supervisionBundle?.getLong(HS_CHECKLIST_ID) ?: -1
        val managerName = supervisionBundle?.getString(HS_MANAGER_NAME) ?: ""
        val checklistName = supervisionBundle?.getString(HS_CHECKLIST_NAME) ?: ""
        val gemBundle = intent.getBundleExtra(HS_GEM_BUNDLE)
        val gemId = gemBundle?.getLong(HS_CHECKLIST_ID) ?: -1
        val gemStoreId = gemBundle?.getLong(HS_STORE_ID) ?: -1
        // Unlike the names above, brandLogo has no fallback and may reach the fragment as null.
        val brandLogo = gemBundle?.getString(BRAND_LOGO)
        // A recreated activity keeps the screens its fragment manager restored.
        if (savedInstanceState == null) when(containerTypeParams) {
            CourseContentType.MICRO_LESSON -> {
                showContentFragment(contentId, courseId, programId, programHistoryFlag)
            }
            CourseContentType.EXAM -> showCourseFragment(courseId)
            CourseContentType.SUPERVISION -> {
                showSupervisionFragment(checklistId, managerId, storeId, managerName, checklistName)
            }
            // A review exam needs only the content id, so the course and program extras are
            // ignored here.
            CourseContentType.REVIEW_EXAM -> showSingleContent(contentId)
            CourseContentType.GEM ->
                showChecklistFragment(gemId, gemStoreId, brandLogo)
            else -> {}
        }
    }

    /**
     * The fragment receives the same four keys the activity was started with, so its argument keys
     * match the intent keys.
     */
    private fun showContentFragment(contentId: Long, courseId: Long, programId: Long,
                                    programHistoryFlag: Boolean) {
        val bundle = Bundle().apply {
            putLong(CONTENT_ID_DATA, contentId)
            putLong(CONTENT_COURSE_ID, courseId)
            putLong(CONTENT_PROGRAM_ID, programId)
            putBoolean(CONTENT_PROGRAM_HISTORY_TOKEN, programHistoryFlag)
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, MicroLessonFragment.newInstance(bundle))
            .commit()
    }

    private fun showCourseFragment(courseId: Long) {
        val bundle = Bundle().apply {
            putLong(CONTENT_COURSE_ID, courseId)
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, ExamFragment.newInstance(bundle))
            .commit()
    }

    /**
     * The names arrive here already defaulted to an empty string, so the fragment sees "" rather
     * than null when they are missing.
     */
    private fun showSupervisionFragment(checklistId: Long, managerId: Long, storeId: Long,
                                        managerName: String?, checklistName: String?) {
        val bundle = Bundle().apply {
            putLong(HS_MANAGER_ID, managerId)
            putLong(HS_STORE_ID, storeId)
            putLong(HS_CHECKLIST_ID, checklistId)
            putString(HS_CHECKLIST_NAME, checklistName)
            putString(HS_MANAGER_NAME, managerName)
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, SupervisionFragment.newInstance(bundle))
            .commit()
    }

    private fun showSingleContent(contentId: Long) {
        val bundle = Bundle().apply {
            putLong(CONTENT_ID_DATA, contentId)
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, ReviewExamFragment.newInstance(bundle))
            .commit()
    }

    private fun showChecklistFragment(checklistId: Long, storeId: Long, brandLogo: String?) {
        val bundle = Bundle().apply {
            putLong(HS_CHECKLIST_ID, checklistId)
            putLong(HS_STORE_ID, storeId)
            putString(BRAND_LOGO, brandLogo)
        }
        // GemChecklistFragment is built from the three values directly, not from a Bundle.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, GemChecklistFragment.newInstance(checklistId, storeId, brandLogo))
            .commit()
    }

    /**
     * Looks up whichever fragment currently fills the container. MicroLesson, Exam, GemChecklist
     * and Supervision fragments take over Back entirely. Any other fragment, such as
     * ReviewExamFragment, gets the default behaviour of popping the back stack or finishing.
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        when(val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)) {
            is MicroLessonFragment -> fragment.handleBackPressed()
            is ExamFragment -> fragment.handleBackPressed()
            is GemChecklistFragment -> fragment.handleBackPressed()
            is SupervisionFragment -> fragment.handleBackPressed()
            else -> super.onBackPressed()
        }
    }

    /**
     * The class name serves as both tag and back stack name. Back pops to the prior fragment
     * unless that fragment handles Back itself in onBackPressed.
     */
    override fun showFragmentWithBackStack(fragment: Fragment, containerId: Int) {
        supportFragmentManager
            .beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .replace(containerId, fragment, fragment.javaClass.name)
            .addToBackStack(fragment.javaClass.name)
            .commit()
    }

    /**
     * Replaces the container fragment without recording a back stack entry.
     */
    override fun showFragment(fragment: Fragment, containerId: Int) {
        supportFragmentManager
            .beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .replace(containerId, fragment, fragment.javaClass.name)
            .commit()
    }

    /**
     * Clears the binding so the view hierarchy is not held after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

}
