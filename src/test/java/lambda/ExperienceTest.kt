package lambda

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import backend.BackendServer
import com.daltaza.R
import com.daltaza.presentation.fragment.experience_module.ExperienceFragment
import com.daltaza.presentation.fragment.experience_module.viewmodel.ExperienceChecklistViewModel
import com.google.gson.JsonPrimitive
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The experience view models and their repositories against the backend stand-in (seed: Ana has stores 1 and 2, Luis store 1). */
@RunWith(RobolectricTestRunner::class)
class ExperienceTest {
    @Before
    fun server() {
        BackendServer.ensureStarted()
    }

    @Test
    fun checklistListLoadsTheChecklistsOfTheEmployeesStores() {
        signIn("luis@example.com")
        val vm = ExperienceChecklistViewModel(SavedStateHandle())
        vm.observeEmployeeId()
        await { vm.getChecklistItems().value != null }
        assertEquals(listOf("Welcome", "Fitting room"), vm.getChecklistItems().value!!.map { it.name })
        assertFalse(vm.getUiState().value!!.isLoading)
    }

    @Test
    fun storePickerGetsTheUsersStoresOrTheError() {
        val vm = ExperienceViewModel()
        vm.fetchStores()
        await { vm.storesState.value?.isLoading == false }
        assertEquals(AppError.SESSION_EXPIRED, vm.storesState.value!!.error!!.code)

        signIn("ana@example.com")
        vm.loadStores()
        await { vm.storesResult.value?.isLoading == false }
        assertEquals(listOf("Centro", "Norte"), vm.storesResult.value!!.data!!.map { it.name })
    }

    @Test
    fun experienceTabTellsAUserWithoutStoresSo() {
        signIn("luis@example.com").state.all("stores").forEach { it.getAsJsonArray("users").remove(JsonPrimitive(2)) }
        val activity = host(ExperienceFragment())
        await { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(activity.getString(R.string.gem_no_stores_error_title), dialog.title)
    }

    @Test
    fun returnToHGChecksThePasswordAndThenAllowsReturning() {
        signIn("ana@example.com")
        val prefs = SessionStore.prefs()
        prefs.edit().putBoolean("hasPermissionToReturnToHG", false).apply()
        val vm = ReturnToHGViewModel()
        await { vm.profile.value != null }
        assertEquals("5512345678", vm.profile.value!!.profile!!.phone)

        vm.submit("ana@example.com", "Wrong#2024")
        await { vm.uiState.value?.isLoading == false }
        assertEquals(3313, vm.uiState.value!!.error!!.code)
        assertFalse(prefs.getBoolean("hasPermissionToReturnToHG", true))

        vm.submit("ana@example.com", "Daltaza#2024")
        await { vm.uiState.value?.isLoading == false }
        assertTrue(vm.uiState.value!!.isSuccess)
        assertTrue(prefs.getBoolean("hasPermissionToReturnToHG", false))
    }
}
