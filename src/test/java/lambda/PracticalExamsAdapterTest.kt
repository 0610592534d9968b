/*
 * Checks that PracticalExamsAdapter orders its rows for every FilterType. Exams are submitted once
 * with RECENT_FIRST; after that, setFilterType alone must re-sort them. rows() binds a fresh
 * holder for each position and reads the first line of its text.
 */
package lambda

import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PracticalExamsAdapterTest {
    private val exams = listOf(
        PracticalExam(1, "luis", courseName = "Cash", date = "2024-05-02"),
        PracticalExam(2, "Ana", courseName = "Sales", date = "2024-04-18"),
        PracticalExam(3, "Beto", courseName = "display", date = "2024-05-10"),
    )
    private val adapter = PracticalExamsAdapter(object : PracticalExamsAdapter.Listener {
        override fun onPracticalExamClick(practicalExam: PracticalExam, courseName: String) {}
    })

    /** The collaborators' names as the rows show them. */
    private fun rows(): List<String> {
        val parent = FrameLayout(ApplicationProvider.getApplicationContext())
        // One holder per position makes the output follow the adapter's order, not any view reuse.
        return (0 until adapter.itemCount).map { i ->
            val holder = adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, i) }
            (holder.itemView as TextView).text.lines()[0]
        }
    }

    @Test
    fun eachFilterOrdersTheExams() {
        adapter.submitExams(exams, FilterType.RECENT_FIRST)
        // By date the third exam is the latest and the second the earliest.
        assertEquals(listOf("Beto", "luis", "Ana"), rows())
        // Name and course order ignore case: "display" sorts between "Cash" and "Sales", so course
        // A–Z gives exams 1, 3, 2. A case-sensitive order would put "display" last.
        val expected = mapOf(
            FilterType.OLD_FIRST to listOf("Ana", "luis", "Beto"),
            FilterType.COLABORATOR_A_Z to listOf("Ana", "Beto", "luis"),
            FilterType.COLABORATOR_Z_A to listOf("luis", "Beto", "Ana"),
            FilterType.COURSE_A_Z to listOf("luis", "Beto", "Ana"),
            FilterType.COURSE_Z_A to listOf("Ana", "Beto", "luis"),
        )
        for ((filter, names) in expected) {
            adapter.setFilterType(filter)
            // The filter name is the assertion message, so a failure shows which order broke.
            assertEquals(filter.name, names, rows())
        }
    }
}
