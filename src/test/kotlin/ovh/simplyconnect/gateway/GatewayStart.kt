package ovh.simplyconnect.gateway

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app the way its host does: Robolectric creates GatewayApplication and MainActivity on
 * a phone with one SIM, with the server and keystore stand-ins from stubs/. Prints the texts the
 * screen shows and writes target/gateway-start.png. Not part of the test run: `mvn -B test -Dtest=GatewayStart`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class GatewayStart : GatewayAppTest() {
    /**
     * The empty rule launches nothing; ActivityScenario starts the activity and the rule then
     * finds its Compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        simCards(1)
        lateinit var activity: MainActivity
        // onActivity runs synchronously, so activity is set before the next line reads it.
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        // Waits for composition to settle, so the bitmap and the printed texts reflect the same
        // screen.
        compose.waitForIdle()
        val view = activity.window.decorView
        // The size comes from the decor view, which the qualifiers fix at 411 by 891 dp.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/gateway-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Gateway server stand-in: ${System.getProperty("gateway.api.url")}")
        // The unmerged tree lists texts that merging would fold into their parent, such as button
        // labels, one by one.
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
        println("Screenshot: target/gateway-start.png")
    }

    /**
     * Depth-first: a node's own texts come before its children's.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
}
