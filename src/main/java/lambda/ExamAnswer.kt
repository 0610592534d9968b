package lambda

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The options a user chose for one part of a question, as sent to and read back from the backend. */
data class ExamAnswer(
    @SerializedName("part_id") val partId: Long = 0,
    @SerializedName("option_ids") val optionIds: List<Long> = emptyList()
) {
    /**
     * Serializable because options travel inside the ExamQuestion put in a slide's arguments.
     */
    data class ExamOption(
        val id: Long = 0,
        val text: String? = null,
        @SerializedName("image_url") val imageUrl: String? = null,
        val type: String? = null,
        @SerializedName("is_correct") val isCorrect: Boolean = false
    ) : Serializable
}

/** A question part; an interactive box holds the options and what the user selected. */
sealed class BoxData : Serializable {
    /**
     * selectedOptions is mutable; ExamBoxMapper trims it in place.
     */
    data class InteractiveBox(
        val id: Long = 0,
        val position: Int = 0,
        val options: List<ExamAnswer.ExamOption>? = null,
        val settings: BoxSettings? = null,
        var selectedOptions: MutableList<ExamAnswer.ExamOption> = mutableListOf()
    ) : BoxData()
}

data class BoxSettings(@SerializedName("is_shuffled") val isShuffled: Boolean = false) : Serializable

/** A question: its text, whether several options may be chosen, and its parts. */
data class ExamQuestion(
    val id: Long = 0,
    val text: String? = null,
    val multiple: Boolean = false,
    val parts: List<BoxData.InteractiveBox>? = null
) : Serializable

data class Exam(
    val id: Long = 0,
    val title: String? = null,
    val description: String? = null,
    /** The pass mark, in percent. */
    val approval: Double = 0.0,
    val questions: List<ExamQuestion>? = null
)

/** The answer of one slide: the part answered and the options chosen. */
data class SlideBoxData(val partId: Long, val options: List<ExamAnswer.ExamOption>) : Serializable

/** The outcome of a taken exam, shown by FinishExamActivity. */
data class ExamResult(
    val score: Int = 0,
    val approval: Int = 0,
    val passed: Boolean = false,
    val correct: Int = 0,
    val total: Int = 0
) : Serializable

object ExamBoxMapper {
    /** A single-choice box keeps only the option chosen last. */
    fun map(box: BoxData.InteractiveBox, multiSelect: Boolean): SlideBoxData {
        // Only a single-choice box holding more than one option is trimmed; a multi-select box
        // keeps every option.
        if (!multiSelect && box.selectedOptions.size > 1) {
            val last = box.selectedOptions.last()
            // Trims the box's own list in place. Options equal to the last one (data-class
            // equality) are kept as well, duplicates included.
            box.selectedOptions.retainAll { it == last }
        }
        // Returns a copy, so later changes to the box's selection leave this answer unchanged.
        return SlideBoxData(box.id, box.selectedOptions.toList())
    }
}
