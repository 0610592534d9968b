package lambda

import java.io.Serializable

/** One checklist of a store (experience) or of a supervision module; travels as Serializable in bundles. */
data class ChecklistItem(
    val id: Long = 0,
    val name: String? = null,
    val description: String? = null,
    val moduleId: Long = 0,
    val moduleName: String? = null,
    val isApplicable: Boolean = true,
    val isCompleted: Boolean = false,
    val score: Double? = null,
) : Serializable
