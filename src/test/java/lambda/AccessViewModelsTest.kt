package lambda

import android.text.SpannableStringBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccessViewModelsTest {

    @Test
    fun newPasswordFollowsTheRuleAndMatchesItsConfirmation() {
        val viewModel = ChangePasswordViewModel()
        listOf("abc123", "abcdefgh", "12345678").forEach { assertFalse(it, viewModel.isValidPassword(it)) }
        assertTrue(viewModel.isValidPassword("abcd1234"))
        assertFalse(viewModel.passwordsMatch("abcd1234", "abcd1235"))
        viewModel.passwordWatcher().onTextChanged("abcd1234", 0, 0, 8)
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
        boxes[1].afterTextChanged(SpannableStringBuilder(""))
        assertEquals(false, viewModel.isCodeComplete().value)
        assertEquals(false, viewModel.buttonEnabled.value)
    }
}
