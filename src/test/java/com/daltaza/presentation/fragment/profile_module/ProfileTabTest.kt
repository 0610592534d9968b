/*
 * Drives MainActivity under Robolectric as the signed-in user 1, opens the profile tab and checks
 * each of its jobs against the backend State that signIn returns. openTheProfileTab runs before
 * every test. It keeps that State in server, where tests read the user record or edit lists such
 * as profile_recognitions and profile_history to change what the next load returns. The private
 * helpers turn looper idling, view lookup, dialogs and started intents into user-like steps, and
 * most steps are followed by await because loading and navigation finish asynchronously. Tests
 * that move the default Locale or TimeZone put them back afterwards.
 */
package com.daltaza.presentation.fragment.profile_module

import android.Manifest
import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.BackendServer
import backend.State
import com.canhub.cropper.CropImage
import com.daltaza.R
import com.daltaza.presentation.activity.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import lambda.SessionStore
import lambda.SettingsViewModel
import lambda.await
import lambda.forgetFileProviderRoots
import lambda.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowListPopupWindow

/** Each job of MainActivity's profile tab, signed in as Ana (user 1), against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileTabTest {
    /**
     * Each start() replaces this controller, so main, a getter, always reads the activity started
     * last; the language test keeps the earlier controller aside before calling start() again.
     */
    private lateinit var screen: ActivityController<MainActivity>
    private val main get() = screen.get()
    private lateinit var server: State
    private val device = Locale.getDefault()

    /**
     * Signing in comes first so the activity starts with a session. Waiting for three recognitions
     * means every test begins after the profile's first load has shown, and the awards and pull
     * tests depend on that count.
     */
    @Before
    fun openTheProfileTab() {
        server = signIn().state
        forgetFileProviderRoots()
        start()
        click(R.id.profileFragment)
        await { found<RecyclerView>(R.id.recognitionsList)?.adapter?.itemCount == 3 }
    }

    @After
    fun defaultLocaleAgain() = Locale.setDefault(device)

    /**
     * The user_id extra of 1 selects the signed-in user, and setup() takes the new activity
     * through create, start and resume.
     */
    private fun start() { screen = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("user_id", 1L)).setup() }

    /**
     * found gives null while a view is absent, which suits await conditions; v fails at once
     * through !! instead.
     */
    private fun <T : View> found(id: Int): T? = main.findViewById(id)
    private fun <T : View> v(id: Int): T = found(id)!!
    /**
     * Advances the main looper by one second before looking the view up, so that posted and
     * delayed work, such as a screen just navigated to, has run and the view exists when it is
     * clicked.
     */
    private fun click(id: Int) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)).also { v<View>(id).performClick() }
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun type(id: Int, value: String) = v<TextView>(id).setText(value)
    private fun user() = server.byId("users", 1)
    private fun tab(position: Int) = v<TabLayout>(R.id.tabLayout).getTabAt(position)!!.select()
    /**
     * Gives the list a fixed 1000 by 2000 layout so that view holders exist without a real window;
     * a position that does not fit in that area has no holder and makes the !! throw.
     */
    private fun row(list: Int, position: Int) = v<RecyclerView>(list).run { measure(0, 0); layout(0, 0, 1000, 2000)
        findViewHolderForAdapterPosition(position)!!.itemView }
    /**
     * Waits for a showing AlertDialog and returns the latest one; a dialog from an earlier step
     * that is still showing also satisfies the wait.
     */
    private fun dialog() = await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }.let { ShadowAlertDialog.getLatestAlertDialog() }
    private fun title() = shadowOf(dialog()).title.toString()
    private fun press() = dialog().getButton(BUTTON_POSITIVE).performClick()
    /**
     * nextStartedActivity removes the intent it returns from Robolectric's queue, so the intent is
     * captured inside the condition; reading it a second time would give the next intent or null.
     */
    private fun started(): Intent {
        var intent: Intent? = null
        await { shadowOf(main).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }
    /**
     * The fragment the navigation host shows now, used for its view models and its arguments.
     */
    private fun shown() = (main.supportFragmentManager.findFragmentById(R.id.fragment_main_container) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!
    /** Opens settings and waits for the profile it loads: the contacts it hands to change password come from it. */
    private fun settings() = click(R.id.profileMenuButton).also { await { found<View>(R.id.logoutButton) != null
        && ViewModelProvider(shown())[SettingsViewModel::class.java].profileState().value?.user != null } }
    private fun open(button: Int, field: Int) = settings().also { click(button); await { found<View>(field) != null } }
    /**
     * Adds a finished history record for user 1. Its id is the date's hashCode, so different dates
     * give different ids, while the same date used twice gives a duplicate id.
     */
    private fun finish(course: String, date: String) = server.list("profile_history").add(JsonParser.parseString(
        """{"id": ${date.hashCode()}, "user": 1, "title": "$course", "date": "$date", "score": 99, "status": "DONE"}"""))
    /** The user's pull on the profile screen. */
    private fun pull() = (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(v(R.id.swipeRefreshLayout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    @Test
    fun headerSummarizesTheUserAndItsMenuOpensSettings() {
        // The header's name, label and value, in that order.
        assertEquals(listOf("Ana Ruiz", "E1001", "6"), listOf(R.id.summaryName, R.id.summaryLabel, R.id.summaryValue).map(::text))
        settings()
    }

    @Test
    fun awardsShareARecognitionThenTheBlankCardCatchesUp() {
        assertEquals(2, v<RecyclerView>(R.id.awardsList).adapter!!.itemCount)
        // The second recognition's download button starts a chooser whose EXTRA_INTENT is the
        // share, and the share's stream is a file provider URI named after the recognition.
        row(R.id.recognitionsList, 1).findViewById<View>(R.id.recognitionDownload)!!.performClick()
        val share = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val file = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.daltaza.file_provider" to "Best_service_of_the_month.jpg", file.authority to file.lastPathSegment)
        // Removing the first three entries leaves no recognitions, since setup waited for exactly
        // three. Switching to tab 1 and back reloads tab 0, which then shows the blank view.
        server.list("profile_recognitions").run { repeat(3) { remove(0) } }
        tab(1)
        tab(0)
        await { found<View>(R.id.blankAwards)?.visibility == View.VISIBLE }
        click(R.id.catchUpButton)
        assertEquals(main.getString(R.string.catch_up_url), started().dataString)
    }

    @Test
    fun medalsCountByKindAndOpenTheirDescription() {
        tab(1)
        await { found<TextView>(R.id.goldMedal)?.text == "Gold: 2" }
        assertEquals(listOf("Silver: 1", "Bronze: 1", "Sleepy: 1", "Try again: 1"),
            listOf(R.id.silverMedal, R.id.bronzeMedal, R.id.sleepyMedal, R.id.tryAgainMedal).map(::text))
        click(R.id.sleepyMedal)
        await { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.medalTitle)?.text == "Sleepy" }
    }

    @Test
    fun historyPagesSearchesClearsAndShowsADetail() {
        // History comes in pages of five: more adds a sixth, the coffee search leaves two, and
        // clearing the query without submitting returns to a first page of five rather than the
        // six loaded before.
        tab(2)
        await { found<RecyclerView>(R.id.historyList)?.adapter?.itemCount == 5 }
        val list = v<RecyclerView>(R.id.historyList)
        click(R.id.moreButton)
        await { list.adapter!!.itemCount == 6 }
        v<SearchView>(R.id.searchView).setQuery("coffee", true)
        await { list.adapter!!.itemCount == 2 }
        v<SearchView>(R.id.searchView).setQuery("", false)
        await { list.adapter!!.itemCount == 5 }
        row(R.id.historyList, 0).performClick()
        await { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.detailTitle)?.text == "Store opening" }
    }

    @Test
    fun aSearchWithMorePagesKeepsItsResultsAndItsBox() {
        // Four more coffee records make six matches, more than one page of five. The first five
        // rows must therefore all be coffee results, and the box must still hold the query.
        listOf("04", "05", "06", "07").forEach { finish("Coffee shift", "2024-$it-01") }
        tab(2)
        await { found<RecyclerView>(R.id.historyList)?.adapter?.itemCount == 5 }
        v<SearchView>(R.id.searchView).setQuery("coffee", true)
        await { v<SearchView>(R.id.searchView).query.toString() == "coffee" && (0 until 5).all {
            row(R.id.historyList, it).findViewById<TextView>(R.id.historyTitle)!!.text.startsWith("Coffee") } }
    }

    @Test
    fun pullToRefreshReachesTheHeaderAndEachTab() {
        // One recognition is removed from the three that setup saw, so a pull alone must bring the
        // list down to two.
        server.list("profile_recognitions").remove(0)
        pull()
        await { v<RecyclerView>(R.id.recognitionsList).adapter!!.itemCount == 2 }
        tab(1)
        await { found<TextView>(R.id.goldMedal)?.text == "Gold: 2" }
        // One finished record must raise both the gold count from 2 to 3 and the header value from
        // 6 to 7 on the next pull.
        finish("Closing the store", "2024-04-01")
        pull()
        await { text(R.id.goldMedal) == "Gold: 3" && text(R.id.summaryValue) == "7" }
        tab(2)
        await { found<RecyclerView>(R.id.historyList)?.adapter?.itemCount == 5 }
        // The record with the newest date is expected at row 0 after the pull, which shows the
        // history tab reloads its first page as well.
        finish("Night shift", "2024-05-01")
        pull()
        await { row(R.id.historyList, 0).findViewById<TextView>(R.id.historyTitle)!!.text == "Night shift" }
    }

    @Test
    fun settingsChangesThePhotoFromTheCameraThroughTheCropper() {
        settings()
        // The camera permission is granted before the click, and item 0 of the dialog that follows
        // starts the camera activity read below.
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        click(R.id.changePhotoButton)
        shadowOf(dialog()).clickOnItem(0)
        val camera = shadowOf(main).nextStartedActivityForResult
        // An OK camera result with an empty intent is enough for the app to start the cropper
        // next.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        val crop = shadowOf(main).nextStartedActivityForResult
        // The cropper's result: a photo in the app's pictures folder, named by a URI the image view shows (a resource's)
        File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image_badge").writeBytes(byteArrayOf(1, 2, 3))
        val photo = Uri.parse("android.resource://${main.packageName}/drawable/image_badge")
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
            CropImage.ActivityResult(null, photo, null, floatArrayOf(), Rect(), 0, Rect(), 1)))
        // The backend's avatar_image is expected to hold the bytes written above in encoded form,
        // and the image view gets a drawable from the resource URI.
        await { user().get("avatar_image")?.asString == "AQID" }
        assertNotNull(v<ImageView>(R.id.profileImage).drawable)
    }

    @Test
    fun notificationsTurnOnAndOffAfterTheirConfirmation() {
        settings()
        // The first click turns notifications on without asking and starts an ACTION_MAIN intent.
        // The second click asks first, and only the positive button turns them off.
        click(R.id.notificationsSwitch)
        await { user().get("notifications")?.asBoolean == true }
        assertEquals(Intent.ACTION_MAIN, started().action)
        click(R.id.notificationsSwitch)
        assertEquals(main.getString(R.string.turn_off_notifications_title), title())
        press()
        await { user().get("notifications").asBoolean == false }
    }

    @Test
    fun notificationsSwitchStillActsWhenTheAppComesBack() {
        settings()
        // Runs a full pause, stop, restart and resume cycle; after it, the switch must still reach
        // the backend.
        screen.pause().stop().restart().resume()
        click(R.id.notificationsSwitch)
        await { user().get("notifications")?.asBoolean == true }
    }

    @Test
    fun logoutEndsTheSessionAndStartsTheAppAgain() {
        settings()
        // After the confirmation, the app starts a launcher intent, the stored token is gone and
        // the backend holds no session.
        click(R.id.logoutButton)
        press()
        val restart = started()
        assertEquals(listOf(Intent.CATEGORY_LAUNCHER), restart.categories.toList())
        assertNull(SessionStore.getToken())
        assertEquals(0, server.sessions.size)
    }

    @Test
    fun settingsLinksOpenTheirAppsAndPages() {
        settings()
        // The two outside links ask for confirmation before leaving, while the contact link starts
        // its mail intent at once.
        click(R.id.facebookButton)
        press()
        assertEquals("https://www.facebook.com/", started().dataString)
        click(R.id.rateAppButton)
        press()
        assertEquals("market://details?id=com.daltaza", started().dataString)
        click(R.id.contactButton)
        assertEquals("mailto:support@daltaza.example", started().dataString)
        click(R.id.aboutButton)
        // About loads its page in a WebView, and back returns to settings, which the language
        // button shows.
        await { found<WebView>(R.id.wbContent) != null }
        assertEquals(main.getString(R.string.hg_about_page), shadowOf(v<WebView>(R.id.wbContent)).lastLoadedUrl)
        click(R.id.backButton)
        await { found<View>(R.id.languageButton) != null }
    }

    @Test
    fun languageShowsAtOnceAndBehindStaysForTheNextStartAndEnglishComesBack() {
        fun pick(language: Int, label: String) {
            settings()
            click(R.id.languageButton)
            await { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, language, 0L)
            await { found<TextView>(R.id.languageButton)?.text == label }
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
        fun home(activity: MainActivity = main) =
            activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)?.menu?.findItem(R.id.homeFragment)?.title.toString()
        // pause() returns the same controller, which is kept as behind; start() then puts a second
        // activity in screen.
        val behind = screen.pause() // the first main screen, under a second one that picks the language
        start()
        click(R.id.profileFragment)
        // Item 1 changes the language: the button label must change, and the dialog must be
        // closed.
        pick(1, "Idioma")
        // Two back presses leave settings and then the profile; the home title and a course row
        // must already use the new language.
        main.onBackPressed()
        main.onBackPressed()
        await { found<View>(R.id.recognitionsList) == null }
        assertEquals("Inicio", home())
        await { runCatching { (row(R.id.coursesRecycler, 0) as TextView).text == "Customer service\nen curso" }.getOrDefault(false) }
        // Resuming the paused first activity must show the new language there too.
        behind.resume()
        await { home(behind.get()) == "Inicio" }
        // A new start: the process begins in the device's language, then the app's start path runs
        Locale.setDefault(device)
        main.application.resources.run { updateConfiguration(Configuration(configuration).apply { setLocale(device) }, displayMetrics) }
        main.application.onCreate()
        start()
        assertEquals("Inicio", home())
        click(R.id.profileFragment)
        // Picking item 0 brings back the English labels on the same activity.
        pick(0, "Language")
        assertEquals("Home", home())
    }

    @Test
    fun profileInfoTakesACountryGenderAndBirthdayThenSaves() {
        open(R.id.profileInfoButton, R.id.emailInput)
        // The form first loads the user's stored email and country code.
        await { text(R.id.emailInput) == "ana@example.com" && text(R.id.countryCodeInput) == "+52" }
        click(R.id.countryCodeInput)
        await { ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 2, 2L)
        await { text(R.id.countryCodeInput) == "+34" }
        v<AutoCompleteTextView>(R.id.atGender).showDropDown()
        ShadowListPopupWindow.getLatestListPopupWindow().listView!!.performItemClick(null, 2, 2L)
        // Confirming the date picker unchanged picks the day 18 years back, which is shown as
        // dd/MM/yyyy and saved as yyyy-MM-dd.
        click(R.id.birthdayInput)
        await { ShadowDialog.getLatestDialog()?.findViewById<View>(com.google.android.material.R.id.confirm_button) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(com.google.android.material.R.id.confirm_button)!!.performClick()
        val adult = Calendar.getInstance().apply { add(Calendar.YEAR, -18) }.time
        assertEquals(SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(adult), text(R.id.birthdayInput))
        type(R.id.firstNameInput, "Anita")
        click(R.id.saveButton)
        // Saving shows the saved_changes dialog, and its button returns to settings; the backend
        // user then holds the new values.
        assertEquals(main.getString(R.string.saved_changes), title())
        press()
        await { found<View>(R.id.logoutButton) != null }
        assertEquals(listOf("Anita", "O", "3", SimpleDateFormat("yyyy-MM-dd", Locale.US).format(adult)),
            listOf("name", "gender", "country_id", "birth_date").map { user().get(it).asString })
    }

    @Test
    fun birthdayKeepsThePickedDayEastOfUtc() {
        val zone = TimeZone.getDefault()
        // Tokyo is nine hours ahead of UTC, so from 00:00 to 08:59 local time the local date is
        // one day after the UTC date. For example, 08:00 on the 10th local is 23:00 on the 9th
        // UTC, and the field must show the 9th.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        try {
            open(R.id.profileInfoButton, R.id.birthdayInput)
            click(R.id.birthdayInput)
            await { ShadowDialog.getLatestDialog()?.findViewById<View>(com.google.android.material.R.id.confirm_button) != null }
            ShadowDialog.getLatestDialog().findViewById<View>(com.google.android.material.R.id.confirm_button)!!.performClick()
            // The picker offers the day 18 years back as a UTC day
            val adult = Calendar.getInstance().apply { add(Calendar.YEAR, -18) }.time
            assertEquals(SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
                .format(adult), text(R.id.birthdayInput))
        } finally {
            // Restored in finally, so later tests get the original zone even when an assertion
            // fails.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun profileInfoChecksItsFieldsInOrder() {
        open(R.id.profileInfoButton, R.id.emailInput)
        await { text(R.id.emailInput) == "ana@example.com" }
        fun save() = click(R.id.saveButton).let { title() }
        // All four fields start invalid, and each save shows the title of the first failing check.
        // Fixing one field at a time proves the order: email present, email format, country code,
        // phone, then the remaining missing data.
        listOf(R.id.emailInput to "", R.id.countryCodeInput to "", R.id.phoneInput to "55-12", R.id.firstNameInput to "")
            .forEach { (id, value) -> type(id, value) }
        assertEquals("E-mail", save())
        type(R.id.emailInput, "ana@")
        assertEquals(main.getString(R.string.error_title_1011), save())
        type(R.id.emailInput, "ana@example.org")
        assertEquals("Country code", save())
        type(R.id.countryCodeInput, "+52")
        assertEquals("Phone number", save())
        type(R.id.phoneInput, "5512345678")
        assertEquals("Missing data", save())
    }

    @Test
    fun changePasswordKeepsRules1013And1010ThenSaves() {
        open(R.id.changePasswordButton, R.id.editActualPassword)
        type(R.id.editActualPassword, "Daltaza#2024")
        // A too-short new password fails with the error_title_1013 title before the confirmation
        // is compared; a long one that differs from its confirmation then fails with
        // error_title_1010.
        type(R.id.editNewPassword, "short")
        type(R.id.editConfirmPassword, "short")
        click(R.id.saveButton)
        assertEquals(main.getString(R.string.error_title_1013), title())
        type(R.id.editNewPassword, "NewPass123")
        click(R.id.saveButton)
        assertEquals(main.getString(R.string.error_title_1010), title())
        type(R.id.editConfirmPassword, "NewPass123")
        click(R.id.saveButton)
        // A matching pair saves, and the update_password dialog's button returns to settings.
        await { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title == main.getString(R.string.update_password) }
        press()
        await { found<View>(R.id.logoutButton) != null }
        assertEquals("NewPass123", user().get("password").asString)
    }

    @Test
    fun requestCodeVerifiesTheEmailAndChangesThePasswordBackInSettings() {
        open(R.id.changePasswordButton, R.id.requestCodeLink)
        click(R.id.requestCodeLink)
        // Item 1 of the request dialog sends the code to the email, and the test reads the code
        // from the backend by that address.
        shadowOf(dialog()).clickOnItem(1)
        await { found<View>(R.id.editCode1) != null && BackendServer.code("ana@example.com") != null }
        val code = BackendServer.code("ana@example.com")!!
        // Each of the four boxes takes one character, so the code must be at least four characters
        // long.
        listOf(R.id.editCode1, R.id.editCode2, R.id.editCode3, R.id.editCode4).forEachIndexed { i, id -> type(id, code.substring(i, i + 1)) }
        click(R.id.btnContinue)
        await { found<View>(R.id.newPasswordEdit) != null }
        type(R.id.newPasswordEdit, "Another123")
        type(R.id.confirmPasswordEdit, "Another123")
        click(R.id.btnContinue)
        await { found<View>(R.id.logoutButton) != null }
        assertEquals("Another123", user().get("password").asString)
    }

    @Test
    fun requestCodeOfAUserWithoutEMailGoesToThePhone() {
        // With no email on record, the link goes to the code screen without any choice dialog.
        user().remove("email")
        settings()
        click(R.id.changePasswordButton)
        await { found<View>(R.id.requestCodeLink) != null }
        click(R.id.requestCodeLink)
        await { found<View>(R.id.editCode1) != null && BackendServer.code("5512345678") != null }
        val codeScreen = shown()
        // login type 1: the phone, with its country
        assertEquals(1 to 1, codeScreen.requireArguments().run { getInt("user_login_type") to getInt("country_id") })
    }
}
