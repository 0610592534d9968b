package lambda

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

/** The supervision tab's and the evaluator's backend calls. */
class SupervisionRepository {

    /** The store's checklists with [userId]'s results (an ArrayList, as the module detail reads it). */
    fun getChecklist(userId: Long, storeId: Long): Flow<List<ChecklistItem>> =
        flow { emit(ArrayList(callBackend { supervisionChecklists(userId, storeId) })) }

    /** The store's checklists of the signed-in user, grouped by module in the order they come. */
    suspend fun getModules(storeId: Long): List<Module> {
        // Takes the first value of the user id flow, then the single emission of the checklist
        // flow.
        val items = getChecklist(UserHelper().getUserId().first(), storeId).first()
        // groupBy keeps the order in which keys are first seen, so modules follow the order of
        // their first checklist. Every group has at least one item, and list[0] gives the module's
        // name.
        return items.groupBy { it.moduleId }.map { (id, list) -> Module(id, list[0].moduleName, list) }
    }

    suspend fun getManagers(storeId: Long) = callBackend { storeManagers(storeId) }

    /** The signed-in manager's full name. */
    suspend fun getManagerName() = callBackend { profile() }.let { listOfNotNull(it.name, it.lastName).joinToString(" ") }

    suspend fun getPracticalExams() = callBackend { pendingPracticalExams() }

    suspend fun gradePracticalExam(id: Long, passed: Boolean) = callBackend { gradePracticalExam(id, GradeRequest(passed)) }
}
