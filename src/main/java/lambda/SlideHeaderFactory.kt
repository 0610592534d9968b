/*
 * Creates the exam's header page as a fragment whose content comes only from its argument Bundle.
 * The fragment reads that Bundle when its view is made.
 */
package lambda

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.daltaza.R

/** Builds the exam's first page: the course, the exam, its number of questions and its pass mark. */
object SlideHeaderFactory {
    /**
     * The data travels in the arguments because the system restores a fragment's arguments when it
     * recreates the fragment.
     */
    fun create(args: Bundle): Fragment = HeaderSlide().apply { arguments = args }
}

class HeaderSlide : Fragment(R.layout.content_exam_header) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        Glide.with(view).load(args.getString("course_logo")).into(view.findViewById<ImageView>(R.id.courseLogo)!!)
        view.findViewById<TextView>(R.id.courseTitle)!!.text = args.getString("course_title")
        view.findViewById<TextView>(R.id.examTitle)!!.text = args.getString("exam_title")
        view.findViewById<TextView>(R.id.examDescription)!!.text = args.getString("exam_description")
        // Missing counts read as 0, and missing strings read as null, which shows as empty text.
        view.findViewById<TextView>(R.id.examDetail)!!.text = getString(R.string.content_exam_detail,
            args.getInt("total_queries"), args.getInt("exam_approval"))
    }
}
