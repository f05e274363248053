/*
 * End-to-end sign-in scenarios on MainActivity against the Python backend, driven through
 * AppTestBase's text helpers. They cover login by mobile with editing and resending, registration,
 * filling the code from an SMS through the consent flow, fingerprint unlock of a saved session,
 * session expiry and refused numbers. Codes come from the backend's SMS endpoint, and each outcome
 * is checked on screen and, where it matters, in what SessionStore restores afterwards.
 */
package ir.cylania.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.biometric.BiometricTestAccess
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onNodeWithText
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInJobsTest : AppTestBase() {
    @Test fun startShowsSignInWithoutSavedSession() {
        launch()
        waitFor("دریافت کد تایید")
        compose.onNodeWithText("شماره همراه").assertIsDisplayed()
        // With no saved session, the fingerprint entry must not be offered.
        assertTrue(gone("ورود با اثر انگشت"))
    }

    @Test fun logInWithEditNumberAndResendSavesSession() {
        launch()
        type("شماره همراه", "09120000002")
        click("دریافت کد تایید")
        // The confirmation shows the number in Persian digits.
        waitFor("کد تایید به ۰۹۱۲۰۰۰۰۰۰۲ ارسال شد.")
        // Editing goes back to the number stage, so the code has to be requested again.
        click("ویرایش شماره همراه")
        click("دریافت کد تایید")
        waitFor("کد تایید به", substring = true)
        assertTrue(gone("ارسال مجدد"))
        // The resend action stays hidden until its timer runs out; advancing the test clock by 121
        // seconds is enough to bring it up.
        compose.mainClock.advanceTimeBy(121_000)
        click("ارسال مجدد")
        waitFor("کد تایید دوباره ارسال شد.")
        type("کد تایید", smsCode("09120000002"))
        waitFor("خانه")
        assertEquals("09120000002", SessionStore(context).restore()?.user?.mobile)
    }

    @Test fun registerWithNationalCodeThenEditedNames() {
        launch()
        click("ثبت\u200cنام")
        type("شماره همراه", "09350000003")
        type("کد ملی", "0034567895")
        click("دریافت کد تایید")
        waitFor("کد تایید به", substring = true)
        type("کد تایید", smsCode("09350000003"))
        // After verification, the form shows a first name that was never typed, so it comes from
        // the backend. The test replaces it before finishing.
        waitFor("مریم")
        compose.onNode(hasText("مریم") and hasSetTextAction()).performTextReplacement("مریم‌السادات")
        click("تکمیل ثبت\u200cنام")
        waitFor("خانه")
        // fullName joins the edited first name and the last name with a single space.
        assertEquals("مریم‌السادات کریمی", SessionStore(context).restore()?.user?.fullName)
    }

    @Test fun consentedSmsFillsTheCodeAndSubmitsOnce() {
        val scenario = launch()
        type("شماره همراه", "09120000001")
        click("دریافت کد تایید")
        waitFor("کد تایید به", substring = true)
        val code = smsCode("09120000001")
        scenario.onActivity { activity ->
            val extras = Bundle().apply {
                // A successful SMS_RETRIEVED broadcast carrying a consent intent, sent under
                // SmsRetriever's send permission.
                putParcelable(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
                putParcelable(SmsRetriever.EXTRA_CONSENT_INTENT, Intent("consent"))
            }
            activity.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras), SmsRetriever.SEND_PERMISSION)
            // Idling the main looper delivers the broadcast. The app must then start the consent
            // intent for a result.
            shadowOf(activity.mainLooper).idle()
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals("consent", started.intent.action)
            // The reply holds the code in Persian digits inside other text, so the app has to pick
            // it out and normalize it.
            val sms = Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "راه\u200cیار\nکد تایید شما: ${code.toPersianDigits()}")
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, sms)
        }
        waitFor("خانه")
        compose.waitForIdle()
        // Reaching home is not enough on its own: the challenge-not-found text must also never
        // appear.
        assertTrue(gone("درخواست کد تایید یافت نشد", substring = true))
        assertEquals("09120000001", SessionStore(context).restore()?.user?.mobile)
    }

    @Test fun savedSessionWaitsForFingerprintThenSignsIn() {
        // A token from apiLogin is valid on the backend, so the saved session stays usable after
        // the unlock.
        val token = apiLogin("09120000001")
        SessionStore(context).save(token, SessionUser("سارا", "رضایی", "09120000001"))
        val scenario = launch()
        click("ورود با اثر انگشت")
        compose.waitForIdle()
        // Home must not appear until the prompt succeeds.
        assertTrue(gone("خانه"))
        scenario.onActivity { BiometricTestAccess.succeed(it) }
        // Advancing the clock lets the app move past the prompt; the profile tab must then show
        // the saved user's name.
        compose.mainClock.advanceTimeBy(1_000)
        click("پروفایل")
        waitFor("سارا رضایی")
    }

    @Test fun expiredSessionReturnsToSignInWithMessage() {
        launch()
        signIn()
        waitRefreshed()
        // Logging out through the API invalidates the token the app saved, without the app
        // knowing.
        http("POST", "/api/mobile/auth/logout", token = savedToken())
        // The refresh button makes the app call the backend with the dead token.
        compose.onNode(hasContentDescription("به\u200cروزرسانی درخواست\u200cها")).performClick()
        waitFor("نشست شما به پایان رسیده است. دوباره وارد شوید.")
        waitFor("دریافت کد تایید")
        // The expiry also clears the stored session.
        assertNull(SessionStore(context).restore())
    }

    @Test fun refusedCallShowsServerMessage() {
        launch()
        type("شماره همراه", "0912")
        click("دریافت کد تایید")
        waitFor("شماره همراه باید ۱۱ رقم باشد و با ۰۹ شروع شود.")
        // performTextInput appends to the 0912 already in the field, giving 09120000009. That is a
        // well-formed number with no account on the backend.
        type("شماره همراه", "0000009")
        click("دریافت کد تایید")
        waitFor("کاربری با این شماره همراه ثبت نشده است. ابتدا ثبت\u200cنام کنید.")
    }
}
