/*
 * Checks that SupervisionRepository.getModules builds the store's checklist modules, marking only
 * the signed-in user's answers as done. setUp signs in as user 1 and records one answer each for
 * user 1 and user 2 at store 1. The test then expects two Opening items and one Closing item, with
 * the second Opening item at 50.0 and the first with no score.
 */
package lambda

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupervisionRepositoryTest {
    private val repository = SupervisionRepository()

    @Before
    fun setUp() {
        signIn().apply {
            answer(user = 1, store = 1, checklist = 2, score = 50.0)
            answer(user = 2, store = 1, checklist = 1, score = 80.0) // someone else's
        }
    }

    @Test
    fun modulesGroupTheStoresChecklistsWithTheUsersResults() = runBlocking {
        val modules = repository.getModules(1)
        // Names paired with item counts check grouping and order in one assertion.
        assertEquals(listOf("Opening" to 2, "Closing" to 1), modules.map { it.name to it.items.size })
        val (door, desk) = modules[0].items
        assertEquals(false to null, door.isCompleted to door.score)
        assertEquals(true to 50.0, desk.isCompleted to desk.score)
    }
}
