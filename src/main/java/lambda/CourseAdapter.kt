/*
 * Lists courses in a RecyclerView as plain TextView rows, each showing the name above the status
 * in a colour read at bind time; a tap passes that row's course to the callback.
 */
package lambda

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltaza.R

/** The programme's courses, one row each (name and status, tinted with the brand colour); a tap hands the course on. */
class CourseAdapter(
    private val brandColor: () -> String,
    private val onClick: (Course) -> Unit
) : RecyclerView.Adapter<CourseAdapter.Holder>() {
    private var courses: List<Course> = emptyList()

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    fun submitList(list: List<Course>) {
        courses = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = courses.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TextView(parent.context).apply { setPadding(24, 24, 24, 24) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val course = courses[position]
        // The status text is the entry of main_course_statuses at the enum's ordinal, so that
        // array must follow the enum's declaration order.
        holder.view.text = "${course.name}\n${holder.view.resources.getStringArray(R.array.main_course_statuses)[course.status.ordinal]}"
        // An unparsable colour string is ignored and the row keeps its default text colour.
        runCatching { holder.view.setTextColor(Color.parseColor(brandColor())) }
        holder.view.setOnClickListener { onClick(course) }
    }
}
