/*
 * Drives MainActivity's Compose screen the way a user would, and checks each result in three
 * places: what the screen shows, what the server object recorded, and the identity kept in
 * deps.store(). Each test starts the activity through launch, which calls simCards(1) first, so
 * the pairing form has one number field labelled "SIM 1 · slot 1". The rule is empty because
 * ActivityScenario starts the activity, and the rule only finds the Compose content that activity
 * shows.
 */
package ovh.simplyconnect.gateway

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ovh.simplyconnect.gateway.stubs.string
import ovh.simplyconnect.gateway.sync.GatewayForegroundService

class MainScreenTest : GatewayAppTest() {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Matches exact text over all nodes and never fails on zero or several matches, so it can
     * serve as a waitUntil condition where onNodeWithText would throw.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    // A snackbar leaves after a few seconds of the test clock, so from the click on, the clock is
    // moved a frame at a time.
    private fun clickPairAndWaitFor(message: String) {
        // With automatic advance off, only the loop below moves the clock, one frame per check,
        // and automatic advance is turned back on once the message is found.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Pair").performScrollTo().performClick()
        compose.waitUntil(10_000) {
            compose.mainClock.advanceTimeByFrame()
            shows(message)
        }
        compose.mainClock.autoAdvance = true
    }

    private fun launch(): ActivityScenario<MainActivity> {
        simCards(1)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun fillIn(code: String, phoneNumber: String) {
        compose.onNodeWithText("Device name").performTextReplacement("Front desk phone")
        compose.onNodeWithText("Pairing code").performTextReplacement(code)
        compose.onNodeWithText("SIM 1 · slot 1").performTextReplacement(phoneNumber)
    }

    @Test
    fun pairingShowsTheWorkspaceAndDisconnectingReturnsToTheForm() {
        server.registerPairingCode("AB12CD34")
        launch()
        compose.onNodeWithText("Pair this phone").assertIsDisplayed()

        // The code is typed in lower case with a dash, yet the claim must carry AB12CD34, so the
        // app normalises the code before sending it.
        fillIn("ab12-cd34", "+33612345678")
        clickPairAndWaitFor("Gateway paired successfully")
        // The snackbar would take the next click.
        compose.waitUntil(10_000) { !shows("Gateway paired successfully") }
        compose.onNodeWithText("Test workspace").performScrollTo().assertIsDisplayed()
        val claim = server.claims.single()
        assertEquals("AB12CD34", claim.string("code"))
        assertEquals("Front desk phone", claim.string("deviceName"))
        // Pairing with one SIM must store exactly one endpoint, the one the server returned as
        // endpoint-1; single() throws on any other count.
        assertEquals("endpoint-1", runBlocking { deps.store().identity() }!!.endpoints.single().id)

        compose.onNodeWithText("Disconnect").performScrollTo().performClick()
        compose.onNodeWithText("Disconnect this gateway?").assertExists()
        // The stand-in answers nothing while the test holds it, so the unpair is still running.
        synchronized(server) {
            compose.onNode(hasText("Disconnect") and hasAnyAncestor(isDialog())).performClick()
            // The dialog is still present while the request is held, so it stays open until the
            // unpair answers rather than closing on the click.
            compose.onNodeWithText("Disconnect this gateway?").assertExists()
        }

        // Once the lock is released the unpair completes: the form returns, the dialog closes,
        // exactly one unpair is recorded and the stored identity is cleared.
        compose.waitUntil(10_000) { shows("Pair this phone") }
        compose.onNodeWithText("Disconnect this gateway?").assertDoesNotExist()
        assertEquals(1, server.unpairs.size)
        assertNull(runBlocking { deps.store().identity() })
    }

    @Test
    fun refusedCodeAndMissingNumberStayUnpaired() {
        launch()
        fillIn("ZZ99ZZ99", "+33612345678")
        clickPairAndWaitFor("Gateway API answered HTTP 404: Unknown pairing code")
        // Waiting for the snackbar to leave keeps its text from matching later checks and keeps it
        // off the Pair button.
        compose.waitUntil(10_000) { !shows("Gateway API answered HTTP 404: Unknown pairing code") }

        // The code would now be accepted, so the next error can only come from the empty number
        // field.
        server.registerPairingCode("AB12CD34")
        fillIn("AB12CD34", "")
        clickPairAndWaitFor("Enter a phone number for every SIM")

        compose.onNodeWithText("Pair this phone").assertIsDisplayed()
        // No claim reached the server, so the missing-number check ran in the app before any
        // request was sent.
        assertTrue(server.claims.isEmpty())
        assertNull(runBlocking { deps.store().identity() })
    }

    @Test
    fun scanAsksForTheCameraAndOpensTheScannerOnceGranted() {
        lateinit var activity: MainActivity
        // Under Robolectric, onActivity runs at once on the main thread, so activity is set before
        // the helper below uses it.
        launch().onActivity { activity = it }
        // Answers the permission request the way Android's permission screen does.
        fun scanAndAnswer(result: Int) {
            compose.onNodeWithText("Scan").performScrollTo().performClick()
            // The app's permission request shows up as an activity started for a result, and it
            // carries the list of permissions asked for.
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(listOf(Manifest.permission.CAMERA), request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!.toList())
            // The grant is recorded in the app first, so any permission check made after the
            // answer agrees with it.
            if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            val answer = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(Manifest.permission.CAMERA))
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result)))
            compose.waitForIdle()
        }

        // A denial leaves the scanner closed; the next click asks again, and a grant opens it.
        scanAndAnswer(PackageManager.PERMISSION_DENIED)
        assertTrue(!shows("Scan pairing code"))
        scanAndAnswer(PackageManager.PERMISSION_GRANTED)
        compose.onNodeWithText("Scan pairing code").assertExists()
    }

    @Test
    fun exportSharesTheReportAndTheSwitchRunsTheService() {
        paired(1)
        lateinit var activity: MainActivity
        launch().onActivity { activity = it }
        compose.onNodeWithText("Export diagnostics").performScrollTo().performClick()
        // The report goes out wrapped in another intent under EXTRA_INTENT, so the shared intent
        // is unwrapped before its text is read.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val report = share.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(report.startsWith("Simply Connect Gateway diagnostic report"))
        assertTrue(report.contains("Paired: true"))

        // onNode needs exactly one match, so the service switch must be the only toggleable node
        // on the screen.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.waitForIdle()
        // Turning the switch on asks the system to start the service, and the shadow application
        // records that request instead of running the service.
        assertEquals(GatewayForegroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // Once the service runs, the switch shows it on, and turning it off stops it.
        Robolectric.buildService(GatewayForegroundService::class.java).create().startCommand(0, 1)
        compose.onNode(isToggleable()).assertIsOn().performClick()
        compose.waitForIdle()
        assertEquals(GatewayForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
