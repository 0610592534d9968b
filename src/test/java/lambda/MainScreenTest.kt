/*
 * Drives the app's start and its main screen through Robolectric against BackendServer. launch()
 * builds SplashActivity from the launcher intent, and next() waits for the intent of the activity
 * it starts. That intent is then used to build the following activity by hand, because Robolectric
 * records started activities rather than launching them. Screens are checked through texts(),
 * which joins every TextView's text under a view, while await() pumps the main looper until the
 * backend's replies land. Most tests begin with main(), which signs in, launches and sets up
 * MainActivity.
 */
package lambda

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.daltaza.R
import com.daltaza.presentation.activity.ContentActivity
import com.daltaza.presentation.activity.MainActivity
import com.daltaza.presentation.activity.OnboardingActivity
import com.daltaza.presentation.activity.SplashActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The start and the main screen, from the launcher as a user's tap opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit makes a new instance for each test, so this call reloads the seed every time and no
     * test sees another's server data; server.state is read later to check what the app sent.
     */
    private val server = BackendServer.ensureStarted()

    /** The launcher, with the notification prompt answered "allow". */
    private fun launch(): Activity {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // setup() runs create, start and resume, so the splash has begun its start logic once this
        // returns.
        return Robolectric.buildActivity(SplashActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    }

    private fun next(from: Activity): Intent {
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept at the moment it
        // appears; asking again would give the next intent or null.
        await { shadowOf(from).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    /**
     * Walks the tree depth-first, joining the children of a group with "|". Views that are not
     * TextViews give an empty string, so shows() only matches inside one view's text unless the
     * search text itself holds "|".
     */
    private fun texts(v: View): String =
        if (v is ViewGroup) (0 until v.childCount).joinToString("|") { texts(v.getChildAt(it)) } else (v as? TextView)?.text?.toString().orEmpty()

    /**
     * Returns the first TextView, depth-first, whose text starts with text, or null when no view
     * in the tree matches.
     */
    private fun find(v: View, text: String): View? = if (v is ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else v.takeIf { it is TextView && it.text.startsWith(text) }

    private fun View.shows(text: String) = texts(this).contains(text)

    /** Taps the view whose text starts with [text], once it is shown. */
    private fun View.tap(text: String) = await { shows(text) }.also { find(this, text)!!.performClick() }

    private val Activity.root get() = window.decorView

    private fun dialog(): AlertDialog {
        // Waits until the dialog is showing before the cast. The cast throws if the latest dialog
        // is not an androidx AlertDialog.
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** Ana signed in: the launcher opens the main screen, whose home has loaded her programme. */
    private fun main(): MainActivity {
        signIn()
        val intent = next(launch())
        // A pair lets one assertion check both the target class and the user_id extra; 0 is what a
        // missing extra reads as.
        assertEquals(MainActivity::class.java.name to 1L, intent.component!!.className to intent.getLongExtra("user_id", 0))
        // Waiting for this course title makes sure the home's backend reply has reached the screen
        // before the test goes on.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { await { it.root.shows("Customer service") } }
    }

    private fun MainActivity.tab(id: Int) = findViewById<View>(id)!!

    @Test
    fun startSignedOutLeadsThroughOnboardingToLogInOrRegister() {
        // With no saved session, the splash must send the user to onboarding.
        SessionStore.clear()
        val intent = next(launch())
        assertEquals(OnboardingActivity::class.java.name, intent.component!!.className)
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
        // Log in must pass access type 1 and register must pass 0; -1 would mean the extra is
        // missing.
        for ((button, type) in listOf(R.id.loginButton to 1, R.id.registerButton to 0)) {
            onboarding.findViewById<View>(button)!!.performClick()
            assertEquals(type, next(onboarding).getIntExtra("access_type_param", -1))
        }
    }

    @Test
    fun aForceUpdateUrlShowsTheDialogWhoseButtonsFinishTheStart() {
        // A force_update_url in this file makes the splash show a dialog instead of moving on.
        File(app.filesDir, "remote_config.json").writeText("""{"force_update_url": "http://127.0.0.1:8480/update"}""")
        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)) {
            val splash = launch()
            dialog().getButton(button).performClick()
            await { splash.isFinishing }
            val opened = shadowOf(splash).nextStartedActivity
            // Both buttons finish the splash. Only the positive one opens the update URL, and the
            // negative one starts nothing, so dataString is null.
            assertEquals(if (button == DialogInterface.BUTTON_POSITIVE) "http://127.0.0.1:8480/update" else null, opened?.dataString)
        }
    }

    @Test
    fun startSignedInOpensHomeWithTheSummaryTabsAndToken() {
        val main = main()
        assertTrue(main.root.shows("Ana Ruiz") && main.root.shows("Store basics"))
        await { main.tab(R.id.supervisionFragment).isShown && main.tab(R.id.experienceFragment).isShown }
        // The token becomes non-null on user 1 once the app has sent its push token to the
        // backend.
        await { server.state.byId("users", 1)["fcm_token"] != null }
    }

    @Test
    fun anEndedSessionShowsHomesBlockingError() {
        // A token the server does not know, so the home's first calls fail.
        SessionStore.save(1, "ended", null)
        Robolectric.buildActivity(MainActivity::class.java, next(launch())).setup()
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val error = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // Title and cancelability are checked together. A cancelable dialog would let the user
        // dismiss the error and stay on home.
        assertEquals("Session ended" to false, error.title.toString() to error.isCancelable)
    }

    @Test
    fun pickingABrandShowsItsTabs() {
        val main = main()
        main.findViewById<View>(R.id.continueButton)!!.performClick()
        // Clicks position 1 with id 2, the second entry; its colour must end up in SessionStore.
        dialog().listView.let { it.performItemClick(it.getChildAt(1), 1, 2) }
        // With the second brand the supervision tab is hidden while experience stays.
        await { !main.tab(R.id.supervisionFragment).isShown }
        assertTrue(main.tab(R.id.experienceFragment).isShown)
        assertEquals("#1B5E20", SessionStore.brandColor())
    }

    @Test
    fun aCourseTapOpensItsLessonInContent() {
        val main = main()
        main.root.tap("Customer service")
        // Tapping a course shows a dialog of its lessons. Tapping a lesson starts ContentActivity
        // with the MICRO_LESSON container type.
        dialog().window!!.decorView.tap("Greeting")
        val intent = next(main)
        assertEquals(CourseContentType.MICRO_LESSON, intent.getSerializableExtra(ContentActivity.CONTAINER_TYPE_PARAM))
        val lesson = Robolectric.buildActivity(ContentActivity::class.java, intent).setup().get()
        await { lesson.findViewById<TextView>(R.id.lessonTitle)?.text == "Greeting" }
    }

    @Test
    fun anExpiredCourseAlertsBeforeItsContent() {
        val main = main()
        main.root.tap("Coffee basics")
        // The expired course first alerts; confirming it then leads to the dialog carrying the
        // course's name.
        dialog().apply { assertEquals("This course expired", findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { dialog().window!!.decorView.shows("Coffee basics") }
    }

    @Test
    fun aCourseStartedJustBeforeARotationOpensAfterIt() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java, next(launch())).setup()
        main.get().root.tap("Coffee basics")
        // the server's answer waits on the main thread while the screen is made again
        Thread.sleep(500)
        // recreate() destroys the activity and builds a new one. The reply is only handled when
        // await pumps the looper, after the recreation.
        main.recreate()
        await { dialog().window!!.decorView.shows("Coffee basics") }
    }

    @Test
    fun anotherProgrammeCanBeOpened() {
        val main = main()
        main.findViewById<View>(R.id.changeProgramButton)!!.performClick()
        // Picks the second programme; its home then shows this lesson text.
        dialog().listView.let { it.performItemClick(it.getChildAt(1), 1, 2) }
        await { main.root.shows("Before the doors open") }
    }

    @Test
    fun eachTabRootShowsItsData() {
        val main = main()
        main.tab(R.id.experienceFragment).performClick()
        // Two entries each in the stores and managers lists, as the seed gives them.
        await { main.findViewById<AutoCompleteTextView>(R.id.at_stores)?.adapter?.count == 2 }
        main.tab(R.id.supervisionFragment).performClick()
        await { main.findViewById<AutoCompleteTextView>(R.id.managers_dropdown)?.adapter?.count == 2 }
        main.tab(R.id.profileFragment).performClick()
        await { main.root.shows("Ana") }
    }
}
