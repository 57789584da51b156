package com.evdevex.bolddeskmobileSDK.example

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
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
        repeat(40) { Thread.sleep(150); shadowOf(Looper.getMainLooper()).idle(); compose.mainClock.advanceTimeBy(200) }
        compose.waitForIdle()

        println("== ${type.simpleName} shows:")
        val roots = compose.onAllNodes(isRoot(), useUnmergedTree = true)
        roots.fetchSemanticsNodes().flatMap { texts(it) }.distinct().forEach { println("  $it") }
        val png = File("target/start-$show.png").absoluteFile
        // The top-most window (the dialog's, when the call opened one), drawn by Robolectric's native graphics.
        val views = Class.forName("android.view.WindowManagerGlobal").let { g ->
            g.getDeclaredField("mViews").apply { isAccessible = true }.get(g.getMethod("getInstance").invoke(null)) as List<*>
        }
        val top = views.last() as View
        val bitmap = Bitmap.createBitmap(top.width, top.height, Bitmap.Config.ARGB_8888)
        top.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: $png")
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            node.children.flatMap { texts(it) }
}
