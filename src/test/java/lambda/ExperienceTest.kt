/*
 * Follows the experience module from the screens that open it. These are MainActivity's experience
 * tab, ExperienceActivity with and without the return-to-HG permission, and the start and content
 * activities a checklist leads to. The server returned by signIn() is kept, so a test can change
 * its state before screens load, for example by removing a user from the stores or an email from a
 * profile. Helper extensions find the fragment shown in either the main nav host or the experience
 * container, and each step is awaited through them. Started activities are replayed from their
 * intents into built activities.
 */
package lambda

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.daltaza.R
import com.daltaza.presentation.activity.ContentActivity
import com.daltaza.presentation.activity.GEMWalkthroughActivity
import com.daltaza.presentation.activity.MainActivity
import com.daltaza.presentation.activity.StartExperienceActivity
import com.daltaza.presentation.fragment.experience_module.ExperienceChecklistFragment
import com.daltaza.presentation.fragment.experience_module.ExperienceFragment
import com.daltaza.presentation.fragment.experience_module.ReturnToHGFragment
import com.daltaza.presentation.fragment.experience_module.viewmodel.ExperienceChecklistViewModel
import com.daltaza.presentation.ui.experience.activity.ExperienceActivity
import com.daltaza.presentation.ui.experience.fragment.HgExperienceFragment
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** The experience flows from where the app opens them, against the backend stand-in (Ana: stores Centro and Norte, three checklists). */
@RunWith(RobolectricTestRunner::class)
class ExperienceTest {
    /**
     * signIn() runs as each test instance is built, so every test starts signed in as Ana and can
     * edit server.state before any screen loads.
     */
    private val server = signIn()

    /**
     * Every activity gets user_id 1, plus any extras the intent lambda adds.
     */
    private fun <T : AppCompatActivity> start(type: Class<T>, intent: Intent.() -> Unit = {}) = Robolectric.buildActivity(type,
        Intent(ApplicationProvider.getApplicationContext(), type).putExtra("user_id", 1L).apply(intent)).setup().get()

    /** MainActivity's experience tab, shown for the brand's experience flag. */
    private fun experienceTab(): MainActivity = start(MainActivity::class.java).apply {
        // The tab becomes visible only after the brand's flag has loaded, so the test waits for it
        // before clicking.
        await { findViewById<View>(R.id.experienceFragment)?.visibility == View.VISIBLE }
        findViewById<View>(R.id.experienceFragment)!!.performClick()
    }

    /** Picks [store] in the tab's dropdown once the stores are there, and submits. */
    private fun MainActivity.submitStore(store: String) {
        // Two entries in the adapter mean both of Ana's stores have loaded.
        await { findViewById<AutoCompleteTextView>(R.id.at_stores)?.adapter?.count == 2 }
        // Passing false as the filter argument sets the text without filtering the dropdown.
        findViewById<AutoCompleteTextView>(R.id.at_stores)!!.setText(store, false)
        findViewById<View>(R.id.btn_submit)!!.performClick()
        await { shown() is ExperienceChecklistFragment }
    }

    /**
     * Looks in the nav host first and falls back to experience_fragment_container; returns null if
     * neither holds a fragment.
     */
    private fun AppCompatActivity.shown(): Fragment? = (supportFragmentManager.findFragmentById(R.id.fragment_main_container)
        as? NavHostFragment)?.childFragmentManager?.fragments?.firstOrNull()
        ?: supportFragmentManager.findFragmentById(R.id.experience_fragment_container)

    /** Waits for the checklist rows (all of the employee's stores) and taps the first. */
    private fun AppCompatActivity.tapFirstChecklist() {
        val rows = findViewById<RecyclerView>(R.id.checklist_recycler)!!
        // The wait needs both the count and a bound holder at position 0, because the click goes
        // to the holder's view.
        await { rows.adapter!!.itemCount == 3 && rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    @Test
    fun experienceTabListsTheStoresAndOpensTheChosenOnesChecklists() {
        val main = experienceTab()
        main.submitStore("Norte")
        assertEquals(main.getString(R.string.gem_experience_store_title, "Norte"), main.findViewById<TextView>(R.id.store_title)!!.text)
        val rows = main.findViewById<RecyclerView>(R.id.checklist_recycler)!!
        // Waits until the third row is bound before reading its colour.
        await { rows.findViewHolderForAdapterPosition(2) != null }
        assertEquals(Color.parseColor("#C8102E"), (rows.findViewHolderForAdapterPosition(2)!!.itemView as TextView).currentTextColor)
        main.findViewById<View>(R.id.back_button)!!.performClick()
        // Back returns to the store picker.
        await { main.shown() is ExperienceFragment }
    }

    @Test
    fun experienceTabTellsAUserWithoutStoresSo() {
        // Removing user 1 from every store's users array leaves Ana with no stores when the tab
        // loads.
        server.state.all("stores").forEach { it.getAsJsonArray("users").remove(JsonPrimitive(1)) }
        val main = experienceTab()
        await { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(main.getString(R.string.gem_no_stores_error_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun aChecklistOpensTheStartScreenWhoseStartReachesTheGemChecklistAndBackReturns() {
        val main = experienceTab()
        main.submitStore("Centro")
        main.tapFirstChecklist()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(StartExperienceActivity::class.java.name, opened.component!!.className)
        val startScreen = Robolectric.buildActivity(StartExperienceActivity::class.java, opened).setup().get()
        // "Welcome" is the first checklist's name.
        assertEquals("Welcome", startScreen.findViewById<TextView>(R.id.checklist_name)!!.text)
        // the brand's logo, from the brand the home kept
        await { startScreen.findViewById<ImageView>(R.id.img_brand_image)!!.drawable is BitmapDrawable }
        startScreen.findViewById<View>(R.id.start_button)!!.performClick()
        // The start button's activity is recorded on the application, not on the start screen, so
        // it is read from there.
        val gem = shadowOf(startScreen.application).nextStartedActivity
        val content = Robolectric.buildActivity(ContentActivity::class.java, gem).setup().get()
        assertTrue(content.supportFragmentManager.findFragmentById(R.id.fragment_container) is GemChecklistFragment)
        // Back on the start screen opens MainActivity.
        startScreen.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(startScreen.application).nextStartedActivity.component!!.className)
    }

    @Test
    fun returnToHGRefusesAWrongPasswordAndLeavesWithTheRightOne() {
        // With this flag false, ExperienceActivity opens on ReturnToHGFragment.
        SessionStore.prefs().edit().putBoolean("hasPermissionToReturnToHG", false).apply()
        val activity = start(ExperienceActivity::class.java)
        await { activity.shown() is ReturnToHGFragment }
        val password = activity.findViewById<EditText>(R.id.edit_password)!!
        val submit = activity.findViewById<View>(R.id.submit_button)!!
        password.setText("Wrong#2024")
        submit.performClick()
        await { ShadowAlertDialog.getLatestAlertDialog() != null }
        // A wrong password must give a dialog titled with error_title_3313 and leave the activity
        // open.
        assertEquals(activity.getString(R.string.error_title_3313), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertFalse(activity.isFinishing)

        password.setText("Daltaza#2024")
        submit.performClick()
        await { activity.isFinishing }
        // The right password must finish the activity and set the flag to true.
        assertTrue(SessionStore.prefs().getBoolean("hasPermissionToReturnToHG", false))
    }

    @Test
    fun forgottenPasswordGoesThroughTheCodeAndTheNewPasswordBackToReturnToHG() {
        SessionStore.prefs().edit().putBoolean("hasPermissionToReturnToHG", false).apply()
        val activity = start(ExperienceActivity::class.java)
        await { activity.shown() is ReturnToHGFragment }
        // Waits for the profile in the fragment's view model; the code's destination comes from
        // it, as the phone-number test below shows.
        await { ViewModelProvider(activity.shown()!!)[ReturnToHGViewModel::class.java].profile.value != null }
        // Clicks are spaced a second apart, matching AccessFlowsTest's click helper for the code
        // screens.
        fun click(id: Int) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)).also { activity.findViewById<View>(id)!!.performClick() }
        click(R.id.continue_button)
        await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Item 1 of the dialog starts the code path for a forgotten password.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        await { BackendServer.code("ana@example.com") != null && activity.findViewById<View>(R.id.editCode1) != null }
        val code = BackendServer.code("ana@example.com")!!
        listOf(R.id.editCode1, R.id.editCode2, R.id.editCode3, R.id.editCode4)
            .forEachIndexed { i, id -> activity.findViewById<EditText>(id)!!.setText(code.substring(i, i + 1)) }
        click(R.id.btnContinue)
        await { activity.findViewById<View>(R.id.newPasswordEdit) != null }
        activity.findViewById<EditText>(R.id.newPasswordEdit)!!.setText("NewPass123")
        activity.findViewById<EditText>(R.id.confirmPasswordEdit)!!.setText("NewPass123")
        click(R.id.btnContinue)
        // After the new password is set, the flow returns to ReturnToHGFragment, where that
        // password is then accepted.
        await { activity.shown() is ReturnToHGFragment }
        activity.findViewById<EditText>(R.id.edit_password)!!.setText("NewPass123")
        click(R.id.submit_button)
        await { activity.isFinishing }
    }

    @Test
    fun returnToHGSendsTheCodeToThePhoneOfAProfileWithoutEMail() {
        SessionStore.prefs().edit().putBoolean("hasPermissionToReturnToHG", false).apply()
        // Without an email on user 1, the code must go to 5512345678, with txtUser showing only
        // the last two digits.
        server.state.byId("users", 1).remove("email")
        val activity = start(ExperienceActivity::class.java)
        await { activity.shown() is ReturnToHGFragment }
        await { ViewModelProvider(activity.shown()!!)[ReturnToHGViewModel::class.java].profile.value != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.continue_button)!!.performClick()
        await { BackendServer.code("5512345678") != null && activity.findViewById<TextView>(R.id.txtUser)?.text == "********78" }
    }

    @Test
    fun withThePermissionExperienceActivityOpensTheChecklistsAndAChecklistsStartScreen() {
        // The store id and name come as extras; the permission flag is left at its default here,
        // and the checklists open directly.
        val activity = start(ExperienceActivity::class.java) { putExtra("store", 1L).putExtra("bundle_store_name", "Centro") }
        await { activity.shown() is com.daltaza.presentation.ui.experience.fragment.ExperienceChecklistFragment }
        activity.tapFirstChecklist()
        await { activity.shown() is HgExperienceFragment }
        assertEquals("Welcome", activity.findViewById<TextView>(R.id.checklist_name)!!.text)
        // Back from HgExperienceFragment returns to ReturnToHGFragment.
        activity.onBackPressed()
        await { activity.shown() is ReturnToHGFragment }
    }

    @Test
    fun withoutThePermissionBackOnReturnToHGAsTheFirstScreenLeaves() {
        SessionStore.prefs().edit().putBoolean("hasPermissionToReturnToHG", false).apply()
        val activity = start(ExperienceActivity::class.java)
        await { activity.shown() is ReturnToHGFragment }
        // Without the permission, pressing back on the first screen finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theChecklistsOfTheLatestEmployeeIdReplaceThoseStillLoading() {
        val model = ExperienceChecklistViewModel(SavedStateHandle())
        val shown = mutableListOf<Int>()
        // Records the size of each list the LiveData emits.
        model.modules.observeForever { shown.add(it.size) }
        model.refresh() // Ana's three
        signIn("luis@example.com")
        model.refresh() // Luis's two, while Ana's are on their way
        await { shown.isNotEmpty() }
        // Another half second lets Ana's earlier request finish. Only Luis's list of 2 may ever be
        // shown, so the older refresh's result is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf(2), shown)
    }

    @Test
    fun theStorePickerOffersTheWalkthroughUntilItIsSeen() {
        val first = host(com.daltaza.presentation.ui.experience.fragment.ExperienceFragment())
        // The first hosting starts the walkthrough; once WALKTHROUGH_SEEN is true, hosting again
        // starts nothing.
        assertEquals(GEMWalkthroughActivity::class.java.name, shadowOf(first).nextStartedActivity?.component?.className)
        SessionStore.prefs().edit().putBoolean(ExperienceViewModel.WALKTHROUGH_SEEN, true).apply()
        assertNull(shadowOf(host(com.daltaza.presentation.ui.experience.fragment.ExperienceFragment())).nextStartedActivity)
    }
}
