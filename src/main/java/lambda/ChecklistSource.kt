package lambda

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The experience checklists of an employee's stores, from the backend. */
class ChecklistSource {
    fun observe(employeeId: Long): Flow<List<ChecklistItem>> = flow {
        // A cold flow: each collection makes one call and emits once; a failure is thrown to the
        // collector.
        emit(callBackend { experienceChecklists(employeeId) })
    }
}
