/*
 * Keeps the exams in a list that is re-sorted whenever a filter applies. submitExams replaces the
 * list and then sorts it, while setFilterType re-sorts the current list and redraws every row.
 * Rows are padded TextViews, and a click hands the exam and its course name, empty when null, to
 * the listener.
 */
package lambda

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The practical exams to grade, in the order of the chosen [FilterType]. */
class PracticalExamsAdapter(private val listener: Listener) : RecyclerView.Adapter<PracticalExamsAdapter.Holder>() {

    interface Listener {
        fun onPracticalExamClick(practicalExam: PracticalExam, courseName: String)
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var exams: List<PracticalExam> = emptyList()

    fun submitExams(exams: List<PracticalExam>, filterType: FilterType) {
        this.exams = exams
        setFilterType(filterType)
    }

    fun setFilterType(filterType: FilterType) {
        // Names and courses compare ignoring case, with null as empty, so an exam with no name
        // sorts first in A–Z and last in Z–A.
        val byName = compareBy(String.CASE_INSENSITIVE_ORDER) { e: PracticalExam -> e.userName.orEmpty() }
        val byCourse = compareBy(String.CASE_INSENSITIVE_ORDER) { e: PracticalExam -> e.courseName.orEmpty() }
        exams = when (filterType) {
            // Dates compare as text with null as empty, so an undated exam comes last in
            // recent-first order and first in old-first order.
            FilterType.RECENT_FIRST -> exams.sortedByDescending { it.date.orEmpty() }
            FilterType.OLD_FIRST -> exams.sortedBy { it.date.orEmpty() }
            FilterType.COLABORATOR_A_Z -> exams.sortedWith(byName)
            FilterType.COLABORATOR_Z_A -> exams.sortedWith(byName.reversed())
            FilterType.COURSE_A_Z -> exams.sortedWith(byCourse)
            FilterType.COURSE_Z_A -> exams.sortedWith(byCourse.reversed())
        }
        // The whole list is redrawn because sorting can move any row.
        notifyDataSetChanged()
    }

    override fun getItemCount() = exams.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TextView(parent.context).apply { setPadding(32, 24, 32, 24) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val exam = exams[position]
        holder.text.text = "${exam.userName}\n${exam.courseName}\n${exam.date}"
        holder.text.setOnClickListener { listener.onPracticalExamClick(exam, exam.courseName.orEmpty()) }
    }
}
