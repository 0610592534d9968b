package lambda

/** The content screen ContentActivity shows, from its "container_type_param" extra. */
enum class CourseContentType { MICRO_LESSON, EXAM, SUPERVISION, REVIEW_EXAM, GEM }
