/*
 * Runs the access flows of AccessActivity: log in, register, code validation, forgotten and
 * updated password, and access-code retrieval. Each flow is launched by an ACCESS_TYPE_PARAM value
 * and then typed, clicked and awaited as a user would. Verification codes are read back from
 * BackendServer after the app requests them, so a test can enter the right code or a deliberately
 * wrong one. Success is checked by replaying the started intent into a built MainActivity or
 * RetrieveRecognitionsActivity, and failure by the alert dialog shown. The controller is kept so a
 * test can pause, resume or recreate the activity mid-flow.
 */
package lambda

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.canhub.cropper.CropImage
import com.daltaza.R
import com.daltaza.presentation.activity.AccessActivity
import com.daltaza.presentation.activity.MainActivity
import com.daltaza.presentation.ui.retrieverecognitions.activity.RetrieveRecognitionsActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Each access flow from AccessActivity, as a user's launch starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccessFlowsTest {
    /**
     * This field is reassigned after controller.recreate(), so the helpers read it each time
     * instead of holding an old instance.
     */
    private lateinit var activity: Activity
    private lateinit var controller: ActivityController<AccessActivity>

    @Before
    fun server() {
        // This runs before each test, so every flow's requests reach BackendServer.
        BackendServer.ensureStarted()
        forgetFileProviderRoots()
    }

    private fun launch(type: Int) {
        // setup() takes the activity through create, start and resume, so the flow's first screen
        // exists when launch returns.
        controller = Robolectric.buildActivity(AccessActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), AccessActivity::class.java)
                .putExtra(AccessActivity.ACCESS_TYPE_PARAM, type)).setup()
        activity = controller.get()
    }

    /**
     * Advances the main looper's clock by the given milliseconds, running timers and delayed posts
     * such as the resend countdown.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun <T : View> find(id: Int): T? = activity.findViewById(id)
    private fun shown(id: Int) = find<View>(id)?.isShown == true
    /**
     * Setting the text fires the field's TextWatchers, so the validation state updates as it would
     * when typing.
     */
    private fun type(id: Int, text: String) = find<EditText>(id)!!.setText(text)
    /** A user's tap, a second after the last one (the code screens drop taps closer than that). */
    private fun click(id: Int) = idle(1000).also { find<View>(id)!!.performClick() }
    private fun enterCode(code: String) =
        listOf(R.id.editCode1, R.id.editCode2, R.id.editCode3, R.id.editCode4).forEachIndexed { i, id -> type(id, code.substring(i, i + 1)) }

    /** A dialog whose title or message holds [text] is shown (closed after reading). */
    private fun assertDialogShows(text: String) {
        // The title and message are joined before the search, so callers may pass text found in
        // either.
        await { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && "${shadowOf(it).title} ${shadowOf(it).message}".contains(text) } == true }
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
    }

    /** The flow opens MainActivity; started from that intent, its home shows [name]'s summary: signed in. */
    private fun landsSignedIn(name: String): Long {
        var started: Intent? = null
        // nextStartedActivity consumes the intent it returns, so the intent is captured inside the
        // wait.
        await { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        assertEquals(MainActivity::class.java.name, started!!.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        await { main.findViewById<TextView>(R.id.summaryName)?.text?.toString() == name }
        // Returns the user id the flow passed to MainActivity, or 0 when that extra is missing.
        return started!!.getLongExtra("user_id", 0)
    }

    private fun codeFor(user: String, previous: String? = null): String {
        // Passing the previous code makes the wait hold until a different code is issued, as after
        // a resend; layoutCodeInfo must also be shown.
        await { BackendServer.code(user).let { it != null && it != previous } && shown(R.id.layoutCodeInfo) }
        return BackendServer.code(user)!!
    }

    @Test
    fun logInNeedsAUserAndOpensMainSignedIn() {
        launch(1)
        type(R.id.loginUser, "a")
        // Typing then clearing the user leaves the field empty after input, which must show the
        // user message and disable the button.
        type(R.id.loginUser, "")
        await { shown(R.id.loginUserMessage) && !find<View>(R.id.loginButton)!!.isEnabled }
        type(R.id.loginUser, "ana@example.com")
        type(R.id.loginPassword, "Daltaza#2024")
        await { find<View>(R.id.loginButton)!!.isEnabled }
        click(R.id.loginButton)
        assertEquals(1L, landsSignedIn("Ana Ruiz"))
    }

    @Test
    fun wrongPasswordShowsTheErrorDialog() {
        launch(1)
        type(R.id.loginUser, "ana@example.com")
        type(R.id.loginPassword, "Wrong#2024")
        await { find<View>(R.id.loginButton)!!.isEnabled }
        click(R.id.loginButton)
        // A wrong password must produce a dialog containing "Error code: 3313" and leave no token
        // saved.
        assertDialogShows("Error code: 3313")
        assertNull(SessionStore.getToken())
    }

    @Test
    fun registerWithThePrintedCodeThenPictureOpensMain() {
        launch(0)
        type(R.id.validationUser, "eva@example.com")
        click(R.id.validationNext)
        enterCode(codeFor("eva@example.com"))
        click(R.id.btnContinue)
        await { shown(R.id.registerSubmit) }
        type(R.id.registerName, "Eva")
        type(R.id.registerLastName, "Paz")
        type(R.id.registerBirthDate, "2000-01-02")
        find<Spinner>(R.id.registerGender)!!.setSelection(1)
        type(R.id.registerPassword, "Secret123")
        type(R.id.registerConfirm, "Secret123")
        await { find<View>(R.id.registerSubmit)!!.isEnabled }
        click(R.id.registerSubmit)
        // the user leaves the app while the welcome loader plays, and comes back
        await { shown(R.id.loaderView) }
        // The activity goes through pause, stop, start and resume while the loader plays, and the
        // flow must still reach the picture screen.
        controller.pause().stop().start().resume()
        await { shown(R.id.editPictureButton) }

        // The camera permission is granted first, so picking the first dialog item leads straight
        // to a camera request for a result.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        click(R.id.editPictureButton)
        await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        // The camera writes its photo where the app asks, then the cropper returns it cropped in place (a URI whose
        // last segment names the file; the image view shows it without decoding it)
        val camera = shadowOf(activity).nextStartedActivityForResult
        // The file name comes from the EXTRA_OUTPUT URI the app gave the camera; writing three
        // bytes there makes the file exist when the result arrives.
        val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!
        File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo).writeBytes(byteArrayOf(1, 2, 3))
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        // This lets the app handle the camera result and start the cropper before the cropper's
        // request is read.
        idle(100)
        val crop = shadowOf(activity).nextStartedActivityForResult
        // The crop result wraps a CropImage.ActivityResult whose URI ends in the same file name as
        // the photo.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
            CropImage.ActivityResult(null, Uri.parse("cropped://photos/$photo"), null, floatArrayOf(), Rect(), 0, Rect(), 1)))
        // The add-picture icon is hidden once a picture is set.
        await { !shown(R.id.addPictureIcon) }

        click(R.id.continueButton)
        // A newly registered user gets an id above 2, beyond Ana (1) and Luis (2) whom the other
        // flows sign in.
        assertTrue(landsSignedIn("Eva Paz") > 2)
    }

    @Test
    fun thePictureScreenMadeWithoutArgumentsOpensMain() {
        launch(0)
        (activity as AccessActivity).showFragment(CompleteRegisterSetProfilePictureFragment.newInstance(null), R.id.fragment_container)
        await { shown(R.id.continueButton) }
        click(R.id.continueButton)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun wrongCodeShowsTheErrorDialog() {
        launch(2)
        type(R.id.validationUser, "5500000000")
        type(R.id.validationEnrollment, "E3001")
        click(R.id.validationNext)
        // Adding 1 modulo 10000 and padding to four digits always gives a different code: 9999
        // becomes 0000 and 0042 becomes 0043.
        enterCode("%04d".format((codeFor("5500000000").toInt() + 1) % 10000))
        click(R.id.btnContinue)
        // The wrong code must produce a dialog containing 3312.
        assertDialogShows("3312")
    }

    @Test
    fun forgotPasswordKeepsThePasswordRulesAndSignsInWithTheNewOne() {
        launch(3)
        type(R.id.validationUser, "ana@example.com")
        click(R.id.validationNext)
        enterCode(codeFor("ana@example.com"))
        click(R.id.btnContinue)
        await { shown(R.id.newPasswordEdit) }
        // a rotation keeps the new password's screen
        activity = controller.recreate().get()
        assertTrue(shown(R.id.newPasswordEdit))
        type(R.id.newPasswordEdit, "short")
        type(R.id.confirmPasswordEdit, "short")
        click(R.id.btnContinue)
        assertDialogShows(activity.getString(R.string.error_title_1013))
        type(R.id.newPasswordEdit, "NewPass123")
        click(R.id.btnContinue)
        assertDialogShows(activity.getString(R.string.error_title_1010))
        type(R.id.confirmPasswordEdit, "NewPass123")
        click(R.id.btnContinue)
        assertEquals(1L, landsSignedIn("Ana Ruiz"))
    }

    @Test
    fun updatePasswordResendsTheCodeAfterTheCountdown() {
        // LoginUseCase runs for this phone number before type 4 is launched, so the update flow
        // starts after a successful login.
        kotlinx.coroutines.runBlocking { LoginUseCase()("5587654321", "Daltaza#2024") }
        launch(4)
        type(R.id.validationUser, "5587654321")
        click(R.id.validationNext)
        val first = codeFor("5587654321")
        // The counter is shown and the resend link hidden until 60 seconds of looper time have
        // passed.
        assertTrue(shown(R.id.txtCounter) && !shown(R.id.txtResend))
        idle(60_000)
        assertTrue(shown(R.id.txtResend))
        click(R.id.txtResend)
        val second = codeFor("5587654321", first)
        assertNotEquals(first, second)
        enterCode(second)
        click(R.id.btnContinue)
        await { shown(R.id.newPasswordEdit) }
        type(R.id.newPasswordEdit, "Another123")
        type(R.id.confirmPasswordEdit, "Another123")
        click(R.id.btnContinue)
        // With the new password the flow lands signed in as Luis, id 2.
        assertEquals(2L, landsSignedIn("Luis Mora"))
    }

    @Test
    fun retrieveAccessCodeOpensTheRecognitions() {
        launch(0)
        // RegisterRepository sends the code directly, so BackendServer holds a code before the
        // verification fragment appears.
        kotlinx.coroutines.runBlocking { RegisterRepository().sendCode("luis@example.com", null, null, null) }
        (activity as AccessActivity).showFragment(UserVerificationFragment.newInstance(Bundle().apply {
            putString("user", "luis@example.com")
            // The fragment is given validation type 5 in its arguments; the test expects this to
            // lead to RetrieveRecognitionsActivity.
            putInt("user_validation_type", 5)
        }), R.id.fragment_container)
        await { shown(R.id.txtUser) }
        enterCode(BackendServer.code("luis@example.com")!!)
        click(R.id.btnContinue)
        var started: Intent? = null
        await { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        assertEquals(RetrieveRecognitionsActivity::class.java.name, started!!.component!!.className)
        // AccessActivity must finish, and the started intent must carry a non-blank retrieval key.
        assertTrue(activity.isFinishing && started!!.getStringExtra("key_access_retrieve")!!.isNotBlank())
    }
}
