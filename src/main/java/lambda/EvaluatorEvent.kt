/*
 * Inputs for the evaluator view model: a search text, null allowed, or a reload.
 */
package lambda

sealed class EvaluatorEvent {
    data class Search(val query: String?) : EvaluatorEvent()
    object Refresh : EvaluatorEvent()
}
