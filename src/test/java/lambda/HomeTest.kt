package lambda

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.SavedStateHandle
import backend.BackendServer
import com.daltaza.presentation.fragment.main_module.get_program.ProgramAction
import com.daltaza.presentation.fragment.main_module.get_user_summary.GetUserSummaryFragment
import com.daltaza.presentation.fragment.main_module.get_user_summary.SummaryAction
import com.daltaza.presentation.fragment.main_module.home.HomeAction
import com.daltaza.presentation.fragment.main_module.home.HomeEvent
import com.daltaza.presentation.fragment.main_module.home.HomeViewEvent
import com.daltaza.presentation.fragment.main_module.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The home screen's view models against the backend stand-in, signed in as Ana (user 1). */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = signIn()
    }

    @Test
    fun summaryShowsTheBrandsAndAPickIsKept() {
        val summary = SummaryViewModel()
        await { summary.uiState.value?.loading == false }
        val state = summary.uiState.value!!
        assertEquals("Ana Ruiz" to 1L, state.name to state.id)
        assertEquals("#C8102E" to "#C8102E", state.title to SessionStore.brandColor())
        assertEquals(listOf(1L, 2L), summary.uiStateFlow.value!!.items.map { it.id })

        summary.onAction(SummaryAction.Select(2))
        await { summary.uiState.value?.id == 2L }
        assertEquals(0 to 1, summary.uiState.value!!.selected!!.let { it.title to it.subtitle })
        assertEquals("#1B5E20", SessionStore.brandColor())
        val again = SummaryViewModel()
        await { again.uiState.value?.loading == false }
        assertEquals(2L, again.uiState.value!!.id)
    }

    @Test
    fun summaryWithoutSessionReportsTheSessionError() {
        SessionStore.clear()
        val summary = SummaryViewModel()
        await { summary.uiState.value?.loading == false }
        assertEquals(AppError.SESSION_EXPIRED, (summary.uiState.value!!.error as AppError).code)
        assertTrue(summary.uiStateFlow.value!!.done)
    }

    @Test
    fun programShowsCoursesAndStartsTheExpiredOne() {
        val program = GetProgramViewModel()
        program.onAction(ProgramAction.Refresh)
        await { program.state.value?.courses?.isNotEmpty() == true }
        val courses = program.state.value!!.courses
        assertEquals(listOf(CourseStatus.IN_PROGRESS, CourseStatus.EXPIRED, CourseStatus.NEW), courses.map { it.status })
        assertNull(courses[2].content)

        program.onAction(ProgramAction.Scroll(2))
        assertEquals("Products", program.state.value!!.headers.single { it.selected }.title)

        program.onAction(ProgramAction.Course(2))
        await { program.courseResult.value != null }
        assertEquals(CourseStatus.IN_PROGRESS, program.courseResult.value!!.data!!.status)

        program.onAction(ProgramAction.Open(2))
        await { program.state.value?.programId == 2L }
        program.onAction(ProgramAction.Refresh)
        await { program.state.value?.isLoading == false }
        assertEquals("Opening the store", program.state.value!!.programName)
    }

    @Test
    fun contentOfACourseNotStartedOrNotTheUsersIsUnknown() {
        for (course in listOf(3L, 99L)) {
            val error = runCatching { runBlocking { callBackend { courseContent(course) } } }.exceptionOrNull()
            assertEquals(3101, (error as AppError).code)
        }
    }

    @Test
    fun homeFlagsEndWithTheLoadsAndTheTokenReachesTheBackend() {
        val home = HomeViewModel(SavedStateHandle(mapOf("user_id" to 1L)))
        val events = mutableListOf<HomeEvent>()
        CoroutineScope(Dispatchers.Main.immediate).launch { home.getEventFlow().collect { events += it } }
        home.start()
        home.start()
        home.onEvent(HomeViewEvent.Refresh)
        assertEquals(true to true, home.getUiStateFlow().value.let { it.loading to it.refreshing })
        home.sendAction(HomeAction.Loading)
        assertEquals(false to false, home.getUiStateFlow().value.let { it.loading to it.refreshing })
        home.sendAction(HomeAction.Message(IllegalStateException()))
        assertTrue(home.getUiStateFlow().value.error is IllegalStateException)
        home.submitAction(PagingAction.Update(1, 0))
        assertEquals(PagingState(1, 0), home.getPagingStateFlow().value)

        home.setFirebaseToken("device-1")
        await { server.state.byId("users", 1)["fcm_token"]?.asString == "device-1" }
        assertEquals(listOf<HomeEvent>(HomeEvent.UserIdChanged(1, 1)), events)
    }

    @Test
    fun summaryCardSetsTheTabsOfThePickedBrand() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, GetUserSummaryFragment()).commitNow()
        val home = ViewModelProvider(activity).get(HomeViewModel::class.java)
        await { home.getPagingStateFlow().value == PagingState(1, 1) }
        assertEquals(listOf(1L, 2L), home.getItems().value.map { it.id })

        activity.findViewById<android.view.View>(com.daltaza.R.id.continueButton)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        list.performItemClick(list.getChildAt(1), 1, 1)
        await { home.getPagingStateFlow().value == PagingState(0, 1) }
        assertEquals("#1B5E20", home.getLastToken())
    }
}
