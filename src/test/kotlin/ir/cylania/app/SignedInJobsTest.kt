/*
 * Robolectric UI tests drive the signed-in app against a local backend, with inherited helpers
 * from AppTestBase. Each test launches the app, signs in and performs Compose clicks, typing and
 * waits. It then cross-checks the result through direct HTTP calls, either to the mobile API with
 * the saved session token or to /stub endpoints that change or expose backend state the UI cannot
 * reach. The update tests first restart the backend with a generated version list, so the prompt
 * shown depends on that file.
 */
package ir.cylania.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignedInJobsTest : AppTestBase() {
    /**
     * Counts every node whose text contains the given substring, so cards("۲") matches any node
     * showing that digit anywhere in its text, not only a whole card.
     */
    private fun cards(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size

    /**
     * Logs in through the API as the given mobile and creates a request with fixed vehicle type
     * and origin. Only the destination city varies. Returns the response's data object so callers
     * can read its id.
     */
    private fun postRequest(mobile: String, cityId: Int) = http(
        "POST", "/api/mobile/requests", token = apiLogin(mobile),
        body = JSONObject().put("vehicle_type", "سواری").put("origin_province_id", 1).put("origin_city_id", 102)
            .put("destination_province_id", 2).put("destination_city_id", cityId),
    ).getJSONObject("data")

    @Test fun homeShowsDashboardAndTilesOpenComposer() {
        launch()
        signIn()
        waitFor("درخواست\u200cهای بازار")
        // The dashboard counter is rendered with Persian digits, so exactly one node containing
        // the digit two confirms the stat loaded.
        compose.waitUntil(15_000) { cards("۲") == 1 }
        click("ون")
        waitFor("ثبت درخواست جدید")
        waitFor("تعداد مسافر")
        compose.onNode(hasText("ون") and isSelected()).assertExists()
    }

    @Test fun newRequestThroughEveryStepIsListedAndCounted() {
        launch()
        signIn()
        compose.onNode(hasText("ثبت درخواست جدید") and hasClickAction()).performClick()
        click("سواری")
        type("تعداد مسافر", "4")
        click("سرویس مدارس")
        click("مرحله بعد")
        click("مرحله بعد")
        // Submitting before any route is chosen must raise the origin-province validation message.
        // The back step then returns to the route fields.
        click("ثبت درخواست")
        waitFor("استان مبدا را انتخاب کنید.")
        click("بازگشت به مرحله قبل")
        click("استان مبدا")
        click("تهران")
        click("شهر مبدا")
        click("شمیرانات")
        click("استان مقصد")
        click("اصفهان")
        click("شهر مقصد")
        click("کاشان")
        click("مرحله بعد")
        type("تعداد روز", "2")
        click("دربست")
        type("توضیحات", "سرویس مدرسه")
        click("ثبت درخواست")
        waitFor("درخواست شما ثبت شد.")
        waitFor("تهران، شمیرانات ← اصفهان، کاشان")
        click("خانه")
        waitFor("درخواست\u200cهای من")
        compose.waitUntil(15_000) { cards("۱") >= 1 }
        // Confirms the count server-side as well, using the token the app stored at sign-in.
        assertEquals(1, http("GET", "/api/mobile/dashboard", token = savedToken()).getJSONObject("data").getJSONObject("stats").getInt("my_requests_count"))
    }

    @Test fun boardShowsMineAndMarketSearchesAndRefreshes() {
        launch()
        signIn()
        waitRefreshed()
        waitFor("درخواستی پیدا نشد")
        click("بازار درخواست\u200cها")
        // The market starts with two matching cards. Searching for a city narrows it to one, and
        // clearing filters restores two.
        compose.waitUntil(15_000) { cards("درخواست\u200cدهنده: علی محمدی") == 2 }
        compose.onNode(hasText("جستجو در درخواست\u200cها") and hasSetTextAction()).performTextInput("کاشان")
        compose.waitUntil(15_000) { cards("درخواست\u200cدهنده: علی محمدی") == 1 }
        click("پاک کردن فیلترها")
        compose.waitUntil(15_000) { cards("درخواست\u200cدهنده: علی محمدی") == 2 }
        // A request posted by another account through the API stays invisible until the refresh
        // button is pressed, after which the count becomes three.
        postRequest("09120000002", 201)
        compose.onNode(hasContentDescription("به\u200cروزرسانی درخواست\u200cها")).performClick()
        compose.waitUntil(15_000) { cards("درخواست\u200cدهنده: علی محمدی") == 3 }
    }

    @Test fun detailsLoadAndShow() {
        launch()
        signIn()
        waitRefreshed()
        click("بازار درخواست\u200cها")
        waitFor("تهران، تهران ← خراسان رضوی، مشهد")
        // Index 1 selects the second details button in semantics order, not the first.
        compose.onAllNodesWithText("مشاهده جزئیات")[1].performClick()
        waitFor("جزئیات درخواست")
        waitFor("سفر زیارتی گروهی")
        waitFor("۴۰")
        click("تایید")
        assertTrue(gone("جزئیات درخواست"))
    }

    @Test fun closingOwnRequestThroughDialogMarksItClosed() {
        // Created before launch so the first list load already contains this account's own
        // request.
        val id = postRequest("09120000001", 202).getInt("id")
        launch()
        signIn()
        waitRefreshed()
        click("بستن")
        waitFor("بستن درخواست", substring = true)
        // Cancelling first checks that the dialog dismisses without closing and can be reopened.
        click("انصراف")
        click("بستن")
        // The dialog title shares this text, so the match is limited to the clickable confirm
        // button.
        compose.onNode(hasText("بستن درخواست") and hasClickAction()).performClick()
        waitFor("بسته شده")
        assertTrue(gone("بستن"))
        assertEquals("closed", http("GET", "/api/mobile/requests/$id", token = savedToken()).getJSONObject("data").getString("status"))
        click("بازار درخواست\u200cها")
        waitFor("درخواست\u200cدهنده: علی محمدی", substring = true)
        // The close action must also be absent from the closed request's market card.
        assertTrue(gone("بستن"))
    }

    @Test fun supportTicketsListAnswerRefreshAndSubmit() {
        launch()
        signIn()
        click("پشتیبانی")
        waitFor("هنوز تیکتی ثبت نکرده\u200cاید")
        click("تیکت جدید")
        click("ارسال تیکت")
        waitFor("موضوع تیکت را بنویسید.")
        type("موضوع", "پرداخت")
        type("متن پیام", "هزینه سفر را چطور بپردازم؟")
        click("ارسال تیکت")
        waitFor("تیکت شما ثبت شد.")
        waitFor("ارسال شده")
        val ticket = http("GET", "/api/mobile/support-tickets", token = savedToken()).getJSONObject("data").getJSONArray("items").getJSONObject(0)
        // The stub endpoint answers the ticket on the backend only. The UI shows the answer and
        // the answered status only after its refresh button is clicked.
        http("POST", "/stub/support-tickets/${ticket.getInt("id")}/answer", JSONObject().put("response_text", "در پایان سفر به راننده."))
        compose.onNode(hasContentDescription("به\u200cروزرسانی پاسخ\u200cهای پشتیبانی")).performClick()
        waitFor("پاسخ پشتیبانی: در پایان سفر به راننده.")
        waitFor("پاسخ داده شده")
    }

    @Test fun profileShowsUserAndLogoutEndsSession() {
        launch()
        signIn()
        // Captured before logout so the old token can be shown to be rejected by the API
        // afterwards.
        val token = savedToken()
        click("پروفایل")
        waitFor("سارا رضایی")
        waitFor("۰۹۱۲۰۰۰۰۰۰۱")
        waitFor("۰۰۱۲۳۴۵۶۷۹")
        waitFor("۱۳۷۰/۰۲/۱۴")
        click("خروج از حساب")
        click("خروج")
        waitFor("دریافت کد تایید")
        assertNull(SessionStore(context).restore())
        assertEquals(false, http("GET", "/api/mobile/", token = token).getBoolean("success"))
    }

    /**
     * Writes a temporary versions file for startBackend. Each pair is a version code and a force
     * flag, and the name is derived from the code, so 118 becomes "1.1.8", the version shown in
     * the changelog title. The file is removed on JVM exit.
     */
    private fun versions(vararg codes: Pair<Int, Boolean>): String {
        val list = org.json.JSONArray()
        codes.forEach { (code, force) ->
            list.put(JSONObject().put("id", code).put("version_code", code).put("version_name", "1.1.${code - 110}")
                .put("is_force_update", force).put("download_url", "").put("release_notes", "نسخه $code"))
        }
        return File.createTempFile("versions", ".json").apply { writeText(list.toString()); deleteOnExit() }.path
    }

    @Test fun forcedUpdateBlocksAndInstallationIsPinged() {
        // The newest version, 119, is forced, so the update prompt offers no later option.
        startBackend("--versions", versions(118 to false, 119 to true))
        launch()
        waitFor("به\u200cروزرسانی ضروری")
        assertTrue(gone("بعدا"))
        // The installation ping must carry the locally stored installation id and the build's
        // version code.
        val pinged = http("GET", "/stub/installations").getJSONArray("data").getJSONObject(0)
        assertEquals(AppPreferenceStore(context).installationId(), pinged.getString("installation_id"))
        assertEquals(BuildConfig.APP_VERSION_CODE, pinged.getInt("version_code"))
    }

    @Test fun optionalUpdateLaterAndChangelogShowOnce() {
        AppPreferenceStore(context).markChangelogAcknowledged(0)
        startBackend("--versions", versions(118 to false, 119 to false))
        // The first launch dismisses both prompts. The second launch reuses the same stored
        // preferences and must show neither prompt again.
        launch().use {
            waitFor("نسخه جدید")
            click("بعدا")
            waitFor("تازه\u200cهای نسخه 1.1.8")
            click("تایید")
            compose.waitForIdle()
            assertTrue(gone("نسخه جدید") && gone("نسخه 118"))
        }
        launch().use {
            waitFor("دریافت کد تایید")
            // Gives any asynchronous version check time to surface a dialog before absence is
            // asserted.
            Thread.sleep(500)
            compose.waitForIdle()
            assertTrue(gone("نسخه جدید") && gone("نسخه 118"))
        }
    }
}
