package lambda

// Bodies and replies of the supervision calls (BackendApi, "supervision" section)

data class GradeRequest(val passed: Boolean)

/**
 * Every field has a default, so ItemDetails() and a no-argument constructor both exist.
 */
data class ItemDetails(val id: Long = 0, val type: Int = 0, val name: String? = null, val description: String? = null, val url: String? = null)
