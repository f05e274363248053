/*
 * Robolectric checks that run without the Python backend. They cover how MobileApiClient maps
 * replies from a throwaway in-process HTTP server to errors, what SessionStore and
 * AppPreferenceStore keep and drop, digit conversion, and the status parsers. Each case asserts
 * exact values, so the expected Persian texts must match the app's strings character for
 * character.
 */
package ir.cylania.app

import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val context get() = ApplicationProvider.getApplicationContext<android.content.Context>()

    /** The error the client raises when the server answers [status] with [body]. */
    private fun failure(status: Int, body: String): MobileApiException {
        // Port 0 gives a free port. The single context at / answers every path, so whatever route
        // getDashboard uses gets this status and body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val bytes = body.toByteArray()
            // With this server, a length of -1 sends no body at all; that is how the empty-body
            // 401 case is produced.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            // runCatching captures the client's exception, and the cast expects a
            // MobileApiException. The finally block stops the server even when that cast throws.
            return runBlocking { runCatching { MobileApiClient("http://127.0.0.1:${server.address.port}/api/").getDashboard("t") } }
                .exceptionOrNull() as MobileApiException
        } finally {
            server.stop(0)
        }
    }

    @Test fun clientMapsServerErrorsToMessages() {
        // errors maps field names to lists. The empty list under a is skipped, so the first entry
        // of b is used instead of message.
        assertEquals("اول", failure(422, """{"success":false,"message":"m","errors":{"a":[],"b":["اول","دوم"]}}""").message)
        // Known error_code values map to fixed texts, and the next case shows such a text replaces
        // even a non-empty server message.
        assertEquals("مشخصات هویتی وارد شده تایید نشد. لطفا اطلاعات را بررسی کنید.",
            failure(422, """{"success":false,"message":"","error_code":"identity_person_info_not_verified"}""").message)
        assertEquals("در حال حاضر استعلام شاهکار انجام نشد. چند دقیقه دیگر دوباره تلاش کنید.",
            failure(422, """{"success":false,"message":"پیام سرور","error_code":"identity_shahkar_unavailable"}""").message)
        // An unknown code falls back to the server's message, and to the generic text when that
        // message is empty.
        assertEquals("پیام سرور", failure(422, """{"success":false,"message":"پیام سرور","error_code":"other"}""").message)
        assertEquals("درخواست با خطا مواجه شد.", failure(422, """{"success":false,"message":"","error_code":"other"}""").message)
        // A 403 with this message gets its own fixed text.
        assertEquals("استعلام مشخصات هویتی در حال حاضر برای این سامانه فعال نیست. لطفا با پشتیبانی تماس بگیرید.",
            failure(403, """{"message":"Insufficient Trust Level"}""").message)
        // A 401 keeps its status code and gets the session text, whether the body is JSON or
        // empty.
        val expired = failure(401, "{}")
        assertEquals(401, expired.statusCode)
        assertEquals("نشست کاربری شما معتبر نیست. دوباره وارد شوید.", expired.message)
        assertEquals(401, failure(401, "").statusCode)
        // A 500 whose body isn't JSON yields the generic text. A 200 marked success false still
        // raises an error carrying the server's message.
        assertEquals("درخواست با خطا مواجه شد.", failure(500, "<html>oops</html>").message)
        assertEquals("ناموفق", failure(200, """{"success":false,"message":"ناموفق"}""").message)
    }

    @Test fun clientReportsUnreachableServer() {
        // The port is freed before use, so no server listens there. A statusCode of -1 marks that
        // no HTTP answer arrived.
        val port = ServerSocket(0).use { it.localPort }
        val error = runBlocking { runCatching { MobileApiClient("http://127.0.0.1:$port/").getProvinces("t") } }.exceptionOrNull() as MobileApiException
        assertEquals(-1, error.statusCode)
        assertEquals("اتصال به سرور برقرار نشد. اینترنت یا آدرس سرویس را بررسی کنید.", error.message)
    }

    @Test fun sessionStoreRestoreRules() {
        val store = SessionStore(context)
        assertNull(store.restore())
        // A blank token makes restore return null, even though a user was given.
        store.save("  ", SessionUser("a", "b", "0912"))
        assertNull(store.restore())
        // The token is trimmed. The user, whose only blank field is the mobile, is dropped and
        // restored as null.
        store.save(" tok ", SessionUser(" سارا ", "رضایی", " ", "0012345679"))
        assertEquals(SavedSession("tok", null), store.restore())
        // birthDate fills the fifth slot. The empty last name survives, and fullName then has no
        // trailing space.
        store.save("tok", SessionUser("سارا", "", "09120000001", birthDate = "1370/02/14"))
        assertEquals(SavedSession("tok", SessionUser("سارا", "", "09120000001", null, "1370/02/14")), store.restore())
        assertEquals("سارا", store.restore()?.user?.fullName)
        store.clear()
        assertNull(store.restore())
    }

    @Test fun preferenceStoreKeepsIdAndDismissalRules() {
        val store = AppPreferenceStore(context)
        val id = store.installationId()
        // A second store instance reads the same id, so the id is persisted rather than held in
        // memory.
        assertEquals(id, AppPreferenceStore(context).installationId())
        // Writes a blank id straight into the backing preferences; the store replaces it instead
        // of returning it.
        context.getSharedPreferences("cylania_mobile_app", 0).edit().putString("installation_id", " ").commit()
        assertNotEquals(" ", store.installationId())
        // The dismissal survives while the installed version (118) is below the dismissed one
        // (120). It resets to 0 once 120 is installed.
        store.dismissOptionalUpdate(120)
        store.clearDismissedOptionalUpdateIfInstalled(118)
        assertEquals(120, store.dismissedOptionalUpdateVersionCode())
        store.clearDismissedOptionalUpdateIfInstalled(120)
        assertEquals(0, store.dismissedOptionalUpdateVersionCode())
        // Acknowledgement matches only the exact version code: 118 gives true, 119 gives false.
        store.markChangelogAcknowledged(118)
        assertEquals(true, store.hasAcknowledgedChangelog(118))
        assertEquals(false, store.hasAcknowledgedChangelog(119))
    }

    @Test fun digitsAndStatusMapping() {
        // Both Persian and Arabic-Indic digits become ASCII and other characters stay as they are;
        // toPersianDigits converts the other way.
        assertEquals("09120000001", "۰۹۱۲۰۰۰۰۰۰۱".normalizedDigits())
        assertEquals("کد 34", "کد ٣٤".normalizedDigits())
        assertEquals("۱۴۰۵/۰۹/۲۴", "1405/09/24".toPersianDigits())
        // fromApi ignores case and accepts snake_case values; an empty ticket status falls back to
        // Submitted.
        assertEquals(RequestStatus.Closed, RequestStatus.fromApi("CLOSED"))
        assertEquals(RequestStatus.Suspended, RequestStatus.fromApi("suspended"))
        assertEquals(RequestStatus.InProgress, RequestStatus.fromApi("in_progress"))
        assertEquals(TicketStatus.Answered, TicketStatus.fromApi("Answered"))
        assertEquals(TicketStatus.Submitted, TicketStatus.fromApi(""))
    }
}
