package com.evdevex.bolddeskmobileSDK.example

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onLast
import androidx.test.core.app.ApplicationProvider
import com.evdevex.bolddeskmobileSDK.BoldDeskSDK
import com.evdevex.bolddeskmobileSDK.StubSession
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The example host app (README, "Start"): starts the server stand-in, sets the SDK up and signs in as
 * a host would, then makes the show call named by -Dshow (home, kb, tickets, create; -Dtablet=true for
 * a tablet), launches the activity that call started, and prints what the screen shows and the path
 * of a screenshot. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleHost {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val show = System.getProperty("show")?.takeIf { it.isNotBlank() } ?: "home"
        if (System.getProperty("tablet") == "true") RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp")
        val app = ApplicationProvider.getApplicationContext<Application>()
        StubSession.start()
        when (show) {
            "kb" -> BoldDeskSDK.showKB(app)
            "tickets" -> BoldDeskSDK.showTickets(app)
            "create" -> BoldDeskSDK.showCreateTicket(app)
            else -> BoldDeskSDK.showHomeDashboard(app)
        }
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        Robolectric.buildActivity(type, intent).setup()
        repeat(30) { compose.mainClock.advanceTimeBy(200); Thread.sleep(100) }
        compose.waitForIdle()

        println("== ${type.simpleName} shows:")
        val roots = compose.onAllNodes(isRoot(), useUnmergedTree = true)
        roots.fetchSemanticsNodes().flatMap { texts(it) }.distinct().forEach { println("  $it") }
        val png = File("target/start-$show.png").absoluteFile
        png.outputStream().use {
            roots.onLast().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("== screenshot: $png")
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            node.children.flatMap { texts(it) }
}
