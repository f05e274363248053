/*
 * Base for UI tests that run MainActivity under Robolectric against the Python backend script in
 * stubs/. Before each test it starts that script on a free port, publishes its URL through the
 * cylania.apiBaseUrl system property and marks the current changelog as seen. Subclasses call
 * launch() and then the text-driven helpers (type, click, waitFor, gone), while http, smsCode and
 * apiLogin call the backend directly to read SMS codes or act as another client. tearDown closes
 * every launched scenario first and then kills the backend process.
 */
package ir.cylania.app

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Rule

/** Starts the backend stand-in on a free port for each test and points the app at it. */
abstract class AppTestBase {
    /**
     * An empty rule, because launch() starts the activity through ActivityScenario rather than
     * through the rule.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private var backend: Process? = null
    /**
     * The root URL without the /api/mobile/ suffix; startBackend sets it and http() builds every
     * request from it.
     */
    lateinit var base: String
    val context: Context get() = ApplicationProvider.getApplicationContext()

    companion object {
        // Runs once when the class loads, before any test. The methods array is static, so the
        // change holds for the whole JVM.
        init {
            // Android's HttpURLConnection speaks PATCH (closing a request); the JVM's, which the app gets under
            // Robolectric, refuses it. Its unused TRACE slot takes PATCH instead, as on a device.
            val field = HttpURLConnection::class.java.getDeclaredField("methods").apply { isAccessible = true }
            @Suppress("UNCHECKED_CAST") val methods = field.get(null) as Array<String>
            methods[methods.indexOf("TRACE")] = "PATCH"
        }
    }

    @Before fun setUp() {
        startBackend()
        // Records the running build's version code as acknowledged, so every launch treats this
        // version's changelog as already seen.
        AppPreferenceStore(context).markChangelogAcknowledged(BuildConfig.APP_VERSION_CODE)
    }

    /** (Re)starts the stand-in, with extra arguments such as another versions file. */
    fun startBackend(vararg args: String) {
        // Kills any earlier process first, so a restart inside a test leaves only one backend
        // running.
        backend?.destroy()
        // Binding port 0 makes the OS pick a free port, which is released at once so the script
        // can bind it.
        val port = ServerSocket(0).use { it.localPort }
        backend = ProcessBuilder(listOf("python3", "stubs/mobile_backend.py", "--port", "$port") + args)
            .redirectErrorStream(true).start()
        // Blocks until the script prints its first line. Because stderr is merged in, a startup
        // error shows up in the check message, and orEmpty covers the case where the script prints
        // nothing.
        val ready = backend!!.inputStream.bufferedReader().readLine().orEmpty()
        check(ready.contains("127.0.0.1")) { "stand-in did not start: $ready" }
        base = "http://127.0.0.1:$port"
        // The app's URL carries the /api/mobile/ prefix, while callers of http() write that prefix
        // out themselves.
        System.setProperty("cylania.apiBaseUrl", "$base/api/mobile/")
    }

    /**
     * Holds every launched scenario so tearDown can close them before the backend stops.
     */
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @After fun tearDown() {
        scenarios.forEach { it.close() }
        backend?.destroy()
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }

    /**
     * Bodies of status 400 and above are read from errorStream, so failure replies parse too; a
     * body that isn't JSON makes JSONObject throw. When a token is given, it is sent as a Bearer
     * header.
     */
    fun http(method: String, path: String, body: JSONObject? = null, token: String? = null): JSONObject {
        val connection = URL(base + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) { connection.doOutput = true; connection.outputStream.use { it.write(body.toString().toByteArray()) } }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return JSONObject(stream.bufferedReader().readText())
    }

    /**
     * Reads the code the backend recorded for that number from its stub SMS endpoint, under
     * data.code.
     */
    fun smsCode(mobile: String): String = http("GET", "/stub/sms/$mobile").getJSONObject("data").getString("code")

    fun waitFor(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) {
        // Polls until at least one node shows the text, either exactly or as a substring, and
        // fails once the timeout passes.
        compose.waitUntil(timeoutMillis) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Checks once, without waiting, that no node shows the text.
     */
    fun gone(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty()

    fun click(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        waitFor(text, substring)
        // Needs a clickable node carrying the text, so plain labels are skipped; onNode fails if
        // several such nodes match.
        return compose.onNode(hasText(text, substring) and hasClickAction()).performClick()
    }

    fun type(label: String, value: String) {
        waitFor(label)
        // Matches the text field whose label carries the text; performTextInput adds to whatever
        // the field already holds.
        compose.onNode(hasText(label) and hasSetTextAction()).performTextInput(value)
    }

    /** Signs in through the app's own mobile and code stages, as a rider does. */
    fun signIn(mobile: String = "09120000001") {
        // Goes through the app's own screens: the number, the send-code button, then the code read
        // from the backend. Home appearing is the proof of sign-in.
        type("شماره همراه", mobile)
        click("دریافت کد تایید")
        waitFor("کد تایید به", substring = true)
        type("کد تایید", smsCode(mobile))
        waitFor("خانه")
    }

    /** Opens the requests tab and waits until the signed-in state has loaded (no progress bar left). */
    fun waitRefreshed() {
        click("درخواست\u200cها")
        // Any node with progress range info counts as a progress bar, and the wait ends when none
        // is left.
        compose.waitUntil(15_000) {
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty()
        }
    }

    /** Signs in through the API alone, as another rider or device would. */
    fun apiLogin(mobile: String): String {
        // Requests a login challenge, then verifies it with the stub SMS code. This method does
        // not store the returned token, so the app's own session is left as it was.
        val challenge = http("POST", "/api/mobile/auth/login/request-otp", JSONObject().put("mobile", mobile)).getJSONObject("data")
        val body = JSONObject().put("challenge_id", challenge.getString("challenge_id")).put("purpose", "login")
            .put("mobile", mobile).put("code", smsCode(mobile))
        return http("POST", "/api/mobile/auth/verify-otp", body).getJSONObject("data").getString("token")
    }

    /**
     * The token the app last saved, or null when SessionStore restores nothing.
     */
    fun savedToken(): String? = SessionStore(context).restore()?.token
}
