package lambda

import android.os.Looper
import backend.BackendServer
import com.daltaza.application.Application
import com.daltaza.presentation.fragment.profile_module.get_history.HistoryEvent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The profile's repositories and view models against the backend stand-in, signed in as Ana (user 1). */
@RunWith(RobolectricTestRunner::class)
class ProfileDataTest {
    @Before
    fun start() {
        signIn()
    }

    @Test
    fun medalsCountTheFinishedCoursesByKind() = runBlocking {
        val medals = MedalsRepository().load(true).first()!!.associate { it.kind to it.count }
        assertEquals(mapOf(3 to 2, 2 to 1, 1 to 1, -1 to 1, 0 to 1), medals)
    }

    @Test
    fun aLoadWithoutFetchKeepsWhatWasLoaded() = runBlocking {
        val repository = AwardsRepository()
        assertEquals(3, repository.load(true).first().size)
        val server = BackendServer.ensureStarted().state
        server.list("profile_awards").remove(0)
        SessionStore.save(1, server.newSession(1), null)
        assertEquals(3, repository.load(false).first().size)
        assertEquals(2, repository.load(true).first().size)
    }

    @Test
    fun aRecognitionDownloadsAsAJpegFile() = runBlocking {
        val file = RecognitionDownloader().download(2, "Best service!").first()
        assertEquals("Best_service_.jpg", file.name)
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), file.readBytes().take(2))
    }

    @Test
    fun anotherUsersRecognitionsAreRefused() {
        val error = assertThrows(AppError::class.java) { runBlocking { RecognitionRepository().load(2, true).first() } }
        assertEquals(3101, error.code)
    }

    @Test
    fun notificationsAreKeptOnTheServerAndTheDevice() = runBlocking {
        assertEquals(true, UpdateProfileRepository().update(1, true).first().notifications)
        assertTrue(Application.instanceV2.getSharedPreferences("hg-notifications", 0).getBoolean("hg-notifications", false))
    }

    @Test
    fun signingOutEndsTheSessionOnBothSides() = runBlocking {
        val token = SessionStore.getToken()
        DeleteAccountRepository().delete().first()
        assertNull(SessionStore.getToken())
        SessionStore.save(1, token!!, null)
        assertEquals(3001, assertThrows(AppError::class.java) { runBlocking { ProfileRepository().load(true).first() } }.code)
    }

    @Test
    fun theHeaderSummarizesTheUser() {
        val summary = GetUserSummaryViewModel()
        await { summary.uiState.value?.isLoading == false }
        assertEquals(UserSummary("Ana Ruiz", "E1001", "6"), summary.uiState.value?.summary)
    }

    @Test
    fun historyPagesAndSearches() {
        val history = HistoryViewModel()
        history.onEvent(HistoryEvent.Load(1))
        await { !history.uiState.value.isLoading }
        assertEquals(5, history.uiState.value.items.size)
        assertTrue(history.uiState.value.hasMore)
        history.onEvent(HistoryEvent.Load(2))
        await { !history.uiState.value.isLoading }
        assertEquals(listOf("Store opening", "Coffee latte art"), history.uiState.value.items.take(2).map { it.title })
        assertEquals(6 to false, history.uiState.value.let { it.items.size to it.hasMore })
        history.onEvent(HistoryEvent.Search("coffee"))
        await { !history.uiState.value.isLoading }
        assertEquals(listOf("Coffee latte art", "Coffee basics"), history.uiState.value.items.map { it.title })
    }

    @Test
    fun profileInfoLoadsAndSavesTheEditedFields() {
        val form = ProfileSettingsViewModel()
        form.loadProfile(1)
        await { form.profileEvent().value != null }
        assertEquals(listOf("ana@example.com", "+52", "12/03/1994", "E1001"),
            listOf(form.email().value, form.countryCode().value, form.birthday.value, form.employeeEnrollment().value))
        form.firstName.value = "Anita"
        form.genderLabel().value = com.daltaza.R.string.neutral
        form.saveProfile(1)
        await { form.updateState().value?.isLoading() == false }
        val saved = runBlocking { ProfileRepository().load(true).first() }
        assertEquals(listOf("Anita", "O", "1994-03-12"), listOf(saved.name, saved.gender, saved.birthDate))
    }
}
