package lambda

/** The orders of the evaluator's practical exams; kept in bundles by ordinal. */
enum class FilterType { RECENT_FIRST, OLD_FIRST, COLABORATOR_A_Z, COLABORATOR_Z_A, COURSE_A_Z, COURSE_Z_A }
