/*
 * Runs the app once under Robolectric as a manual start command. It requires the API base URL
 * property, launches MainActivity, waits for the sign-in screen and prints every root's semantics
 * tree to standard output.
 */
package ir.cylania.app

import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Not a test (Surefire's default run skips it): the README's start command. It launches MainActivity under
 * Robolectric against the backend named by -Dcylania.apiBaseUrl and prints the first screen's text.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    /**
     * An empty rule, because ActivityScenario starts the activity itself.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        // Fails at once, with instructions for starting the backend and passing its URL, when the
        // property is missing.
        checkNotNull(System.getProperty("cylania.apiBaseUrl")) { "Start the stand-in and pass -Dcylania.apiBaseUrl=http://127.0.0.1:PORT/api/mobile/" }
        ActivityScenario.launch(MainActivity::class.java)
        // Waits up to 15 seconds for the send-code button text, which marks the sign-in screen.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("دریافت کد تایید").fetchSemanticsNodes().isNotEmpty() }
        // One more second lets the screen settle before printing.
        Thread.sleep(1_000)
        // Prints each root in turn, so every window's tree appears.
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().indices.forEach { println(compose.onAllNodes(isRoot())[it].printToString()) }
    }
}
