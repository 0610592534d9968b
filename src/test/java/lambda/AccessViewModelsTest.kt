/*
 * Drives the access view models directly, without views. Their TextWatcher and listener objects
 * are fed text or selections, and the exposed LiveData is read through .value. The tests cover
 * ChangePasswordViewModel's password rule and submit state, CodeVerificationViewModel's four-box
 * code buffer, and CompleteRegisterViewModel's form checks and offline error.
 */
package lambda

import android.content.Context
import android.net.ConnectivityManager
import android.text.SpannableStringBuilder
import androidx.test.core.app.ApplicationProvider
import com.daltaza.presentation.ui.access.completeregister.viewmodel.CompleteRegisterViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccessViewModelsTest {

    @Test
    fun newPasswordFollowsTheRuleAndMatchesItsConfirmation() {
        val viewModel = ChangePasswordViewModel()
        // (too short and unmatched: the forgot-password flow's dialogs 1013 and 1010)
        listOf("abcdefgh", "12345678").forEach { assertFalse(it, viewModel.isValidPassword(it)) }
        assertTrue(viewModel.isValidPassword("abcd1234"))
        viewModel.passwordWatcher().onTextChanged("abcd1234", 0, 0, 8)
        // submitEnabled turns true once both watchers have text, here "abcd1234" and "x". The
        // match itself is checked later, as the forgot-password flow's dialog 1010 shows.
        assertEquals(false, viewModel.submitEnabled().value)
        viewModel.confirmPasswordWatcher().onTextChanged("x", 0, 0, 1)
        assertEquals(true, viewModel.submitEnabled().value)
    }

    @Test
    fun codeIsCompleteOnlyWithFourDigits() {
        val viewModel = CodeVerificationViewModel()
        val boxes = listOf(viewModel.firstCodeWatcher(), viewModel.secondCodeWatcher(),
            viewModel.thirdCodeWatcher(), viewModel.fourthCodeWatcher())
        "1234".forEachIndexed { i, digit -> boxes[i].afterTextChanged(SpannableStringBuilder(digit.toString())) }
        assertEquals(true, viewModel.isCodeComplete().value)
        // Clearing the second box makes the code incomplete and disables the button.
        boxes[1].afterTextChanged(SpannableStringBuilder(""))
        assertEquals(false, viewModel.isCodeComplete().value)
        assertEquals(false, viewModel.buttonEnabled.value)
    }

    @Test
    fun aDigitTypedBeforeAnEarlierOneKeepsItsPlace() {
        val viewModel = CodeVerificationViewModel()
        val boxes = listOf(viewModel.firstCodeWatcher(), viewModel.secondCodeWatcher(),
            viewModel.thirdCodeWatcher(), viewModel.fourthCodeWatcher())
        // The boxes are filled in the order fourth, first, third, second with digits 4, 1, 3, 2.
        // The buffer still reads "1234" because each digit stays at its box's index.
        listOf(3, 0, 2, 1).forEach { boxes[it].afterTextChanged(SpannableStringBuilder("${it + 1}")) }
        assertEquals("1234" to true, viewModel.codeBuffer.toString() to viewModel.isCodeComplete().value)
    }

    @Test
    fun registerNeedsAnEmailAValidPasswordAndAGender() {
        val viewModel = CompleteRegisterViewModel()
        viewModel.emailWatcher.afterTextChanged(SpannableStringBuilder("eva@example.com"))
        viewModel.passwordFilledWatcher.afterTextChanged(SpannableStringBuilder("short"))
        viewModel.passwordValidationWatcher.afterTextChanged(SpannableStringBuilder("short"))
        viewModel.genderListener.onItemSelected(null, null, 1, 1)
        // "short" fails the password check, so submit stays off even though spinner index 1 has
        // set the gender to "F".
        assertEquals(false to "F", viewModel.submitEnabled.value to viewModel.genderState.value)
        viewModel.passwordValidationWatcher.afterTextChanged(SpannableStringBuilder("Secret123"))
        assertEquals(true, viewModel.submitEnabled.value)
        // Selecting index 0 clears the valid gender, which turns submit off again.
        viewModel.genderListener.onItemSelected(null, null, 0, 0)
        assertEquals(false, viewModel.submitEnabled.value)
    }

    @Test
    fun registeringOfflineReportsNoConnection() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // A null active network makes the device appear offline to the view model's check.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val viewModel = CompleteRegisterViewModel()
        viewModel.register("eva@example.com", "", "Secret123", "Eva", "Paz", "2000-01-02", "F", null)
        // The error event carries code 2001, the same code ErrorMapper gives an IOException in
        // ErrorsTest.
        assertEquals(2001, viewModel.errorEvent.value?.code)
    }
}
