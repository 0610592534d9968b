/*
 * Checks the error pipeline in two stages. First, AppError values and exceptions are mapped to
 * ErrorInfo: title, description, code, button texts and whether the code is shown. Second comes
 * the dialog path, where ErrorDialogBuilder tells blocking codes apart and ErrorOkListener ends
 * the session. The second test needs a real FragmentActivity with an attached fragment and a saved
 * session, so the OK handler has a session to clear and an activity to finish.
 */
package lambda

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.daltaza.R
import kotlinx.coroutines.CancellationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ErrorsTest {

    @Test
    fun errorsMapToTheirDialogByCode() {
        // AppError.Custom converts itself through toErrorInfo, with only an OK button (second
        // option 0) and the code shown.
        assertEquals(ErrorInfo(R.string.error_title_1010, R.string.error_description_1010, 1010,
            R.string.error_option_ok, 0, true), AppError.Custom(1010, "Passwords don't match", null).toErrorInfo())
        // Code 3314 gets two options, update password and cancel.
        assertEquals(ErrorInfo(R.string.error_title_3314, R.string.error_description_3314, 3314,
            R.string.error_option_update_password, R.string.error_option_cancel, true), ErrorMapper.map(AppError.Coded(3314, "", null)))
        // A server code the app has no text for gets the general texts, with the code shown.
        assertEquals(R.string.error_title_general to true, ErrorMapper.map(AppError.Coded(4711, "", null)).run { titleRes to showCode })
        // An IOException maps to 2001, a CancellationException to -2, and any other exception to
        // -1 with the code hidden.
        assertEquals(2001, ErrorMapper.map(IOException()).code)
        assertEquals(-2, ErrorMapper.map(CancellationException()).code)
        ErrorMapper.map(IllegalStateException()).run { assertEquals(-1 to false, code to showCode) }
    }

    @Test
    fun aBlockingCodeGivesADialogWhoseOkEndsTheSession() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        // commitNow attaches the fragment synchronously, so ErrorOkListener receives a fragment
        // that already has its activity.
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        // A session is saved for user 7 so that clearing it can be observed.
        SessionStore.save(7L, "token-7", null)

        // What the screens do with an error's code.
        val builder = ErrorDialogBuilder(activity, "title", "message", "Error code: 3001")
        // blockingCodes contains 3001 but not 2001.
        assertTrue(3001 in builder.blockingCodes())
        assertFalse(2001 in builder.blockingCodes())
        builder.setCancelable(false).setPositiveButton(R.string.error_option_ok, ErrorOkListener(fragment))
        val dialog = builder.create() as AlertDialog
        dialog.show()
        assertFalse(shadowOf(dialog).isCancelable)

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs any work the OK click posted.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(SessionStore.getToken())
        // OK must clear the token, start a launcher-category activity and finish the current one.
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_LAUNCHER))
        assertTrue(activity.isFinishing)
    }
}
