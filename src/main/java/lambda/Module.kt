package lambda

/** A supervision module of a store: its checklists, grouped by their module. */
data class Module(val id: Long, val name: String?, val items: List<ChecklistItem>)
