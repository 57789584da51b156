/*
 * Robolectric Compose tests for the ticket details, reply and properties screens, their tablet
 * dialogs and the tablet status filter popup, all against ticket 1001. signIn resets the server
 * through StubSession and waits for ApplicationInfoViewModel to load the settings and user profile
 * before any test shows a screen. show builds a NavHost whose file picker always returns one
 * prepared file. Each test drives the UI by text or semantics matchers, then reads the result back
 * through the shared TicketBL with details and updates.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.core.app.ActivityOptionsCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.evdevex.bolddeskmobileSDK.StubSession
import com.evdevex.bolddeskmobileSDK.StubSession.parse
import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsResponse
import com.evdevex.bolddeskmobileSDK.models.TicketUpdatesResponse
import com.evdevex.bolddeskmobileSDK.models.UserInfoManager
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons
import com.evdevex.bolddeskmobileSDK.view.screens.tablet_view.TicketFilterPopup
import com.evdevex.bolddeskmobileSDK.viewmodel.ApplicationInfoViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketListViewModel
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The ticket screens as the NavHost shows them, against the stand-in, signed in as Alex (ticket 1001 is his). */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class TicketScreensTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * The compose rule runs only inside the chain StubSession builds from it.
     */
    @get:Rule val rules: RuleChain = StubSession.onPlainActivity(compose)
    private lateinit var nav: NavHostController
    /**
     * One business-logic instance serves every read and write the tests make directly.
     */
    private val bl = TicketBL()

    @Before fun signIn() {
        StubSession.start()
        // The host's start screen loads the settings and the signed-in profile (delete rights follow the user id).
        val info = ApplicationInfoViewModel(app).apply { loadAppInfo() }
        // The main looper is idled on each poll so posted results can set the loaded flags; both
        // must be true before a test starts.
        StubSession.await { shadowOf(Looper.getMainLooper()).idle(); info.hasLoadedGeneralSettings.value && info.hasLoadedUserInfo.value }
    }

    /** 001 MainActivity's routes for these screens. */
    private fun show(start: String = "ticket_details/1001") = compose.setContent {
        nav = rememberNavController()
        // The picker registry is provided above the NavHost, so every destination's launchers use
        // it.
        CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) { NavHost(nav, startDestination = start) {
            // Reads a route argument; a missing one throws.
            fun a(e: androidx.navigation.NavBackStackEntry, k: String) = e.arguments!!.getString(k)!!
            composable("ticket_details/{id}") { TicketDetailsPage(nav, a(it, "id").toInt()) }
            // The subject travels as a raw route segment, which the percent-and-plus test
            // exercises.
            composable("reply_page/{id}/{closed}/{subject}/{canClose}") {
                TicketReplyPage(nav, a(it, "id").toInt(), a(it, "closed").toBoolean(), a(it, "subject"), a(it, "canClose").toBoolean())
            }
            composable("ticket_properties/{id}/{org}") { TicketPropertiesPage(nav, a(it, "id").toInt(), a(it, "org").toBoolean()) }
            // A dialog destination used by the tablet layout.
            dialog("ticket_properties_dialog/{id}/{org}") { TicketPropertiesDialog(nav, a(it, "id").toInt(), a(it, "org").toBoolean()) }
        } }
    }

    /** The file manager "returns" this file. */
    private val picked by lazy { File(app.cacheDir, "printout.txt").apply { writeText("E42 again") } }
    /**
     * Answers any launch at once with RESULT_OK and the picked file's URI.
     */
    private val picker = object : ActivityResultRegistryOwner {
        override val activityResultRegistry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
            }
        }
    }

    private fun see(text: String) = see(hasText(text, substring = true))
    /**
     * Waits up to 10 seconds for at least one node matching m.
     */
    private fun see(m: SemanticsMatcher) = compose.waitUntilAtLeastOneExists(m, 10_000)
    /** Taps the last node matching [m] (the newest dialog or sheet comes last). */
    private fun tap(m: SemanticsMatcher) { see(m); compose.onAllNodes(m).let { it[it.fetchSemanticsNodes().size - 1] }.performClick() }
    private fun gone(text: String) = compose.waitUntilDoesNotExist(hasText(text, substring = true), 10_000)
    /**
     * Clicks the first substring match in tree order.
     */
    private fun click(text: String) { see(text); compose.onAllNodesWithText(text, substring = true)[0].performClick() }
    /**
     * Reads the ticket's current state from the server, not from the screen.
     */
    private fun details() = runBlocking { bl.getTicketProperties(1001).parse<TicketDetailsResponse>().ticketDetails }
    /**
     * Collects the HTML last loaded into each WebView, depth-first; a WebView that never loaded
     * adds nothing.
     */
    private fun webPages(v: View = compose.activity.window.decorView): List<String> =
        (v as? WebView)?.let { listOfNotNull(shadowOf(it).lastLoadDataWithBaseURL?.data) }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webPages(g.getChildAt(it)) } } ?: emptyList()

    @Test
    fun detailsShowSubjectRequesterStatusDescriptionAttachmentAndMessages() {
        show()
        for (text in listOf("Printer does not print", "Alex Doe", "Open", "error-log.txt", "Messages (1)", "Pat Agent")) see(text)
        // The description's HTML loads asynchronously; once it is there, the message body is
        // checked in the same list.
        compose.waitUntil(10_000) { webPages().any { "The printer shows a toner error." in it } }
        assertTrue(webPages().any { "Please reseat the toner cartridge" in it })
    }

    @Test
    fun editSubjectSavesTheNewTitle() {
        show()
        see("Printer does not print")
        compose.onNodeWithText("\ue839").performClick() // the edit icon after the title
        see("Edit subject")
        // Matching both the edit action and the current title picks the dialog's text box.
        compose.onNode(hasSetTextAction() and hasText("Printer does not print")).performTextReplacement("Printer prints blank pages")
        click("Save")
        see("Printer prints blank pages")
        // The new title must also be stored on the server.
        assertEquals("Printer prints blank pages", details().title)
    }

    @Test
    fun replyPageShowsASubjectWithPercentAndPlusSigns() {
        // Set before show, so the subject with percent and plus signs reaches the reply page
        // through the route.
        runBlocking { bl.updateTicketSubject(1001, "Printer at 50% + noisy") }
        show()
        see("Printer at 50% + noisy")
        click("Reply")
        see("1001 - Printer at 50% + noisy")
    }

    @Test
    fun closeTicketFromTheBottomBar() {
        show()
        see("Open")
        click("Close ticket")
        see("Discard")
        // tap matches "Close" exactly and takes the last match, the confirmation dialog's button,
        // not "Close ticket".
        tap(hasText("Close"))
        see("Closed")
        // The screen shows Closed and the server's status id must be 5.
        assertEquals(5, details().ticketStatusId)
    }

    /** A message from Alex, sent as the reply page sends it. */
    private fun reply(text: String) = runBlocking { bl.updateTicketReply(1001, mapOf("Description" to text, "IsClosed" to false), emptyList()) }
    /**
     * Page 1 of the updates; the tests read its first entry as the newest.
     */
    private fun updates() = runBlocking { bl.getTicketUpdates(1001, 1).parse<TicketUpdatesResponse>().ticketUpdates }

    @Test
    fun deleteDescriptionAnAttachmentAndAMessage() {
        // Posted before show, so the page opens with two messages.
        reply("Wrong message")
        show()
        see("Messages (2)")
        click("\uE9C2") // the description's delete icon
        compose.waitUntil(10_000) { webPages().none { "toner error" in it } } // the details reload after the delete
        // The clickable node whose parent holds the attachment's name opens that file's menu.
        tap(hasClickAction() and hasParent(hasText("error-log.txt")))
        click("Delete")
        see("Delete file")
        // After the "Delete file" confirmation appears, the last "Delete" is its button.
        tap(hasText("Delete"))
        gone("error-log.txt")
        assertTrue(details().attachments.isEmpty() && details().description.isEmpty())
        // The clickable node beside the requester's name on the newer message opens that message's
        // menu.
        tap(hasClickAction() and hasAnySibling(hasText("Alex Doe")))
        see("Delete")
        tap(hasText("Delete"))
        see("Messages (1)")
        // Only the agent's message may remain.
        assertEquals(listOf("Pat Agent"), updates().map { it.updatedBy.displayName })
    }

    @Test
    fun messagesPageRefreshesOnPull() {
        show()
        see("Messages (1)")
        // Posted after the page loaded, so only a refresh can show it.
        reply("Any news?")
        // Both the page scroller and the messages column contain the agent's name; in tree order
        // the inner column comes last.
        compose.onAllNodes(hasScrollAction() and hasAnyDescendant(hasText("Pat Agent"))).let { it[it.fetchSemanticsNodes().size - 1] }
            .performTouchInput { swipeDown() } // the messages column, inside the page's own scroller
        see("Messages (2)")
    }

    @Test
    fun replyWithTextAndFileThenUpdateAndClose() {
        show()
        see("Printer does not print") // the route carries the loaded subject
        click("Reply")
        see("1001 - Printer does not print")
        compose.onNode(hasSetTextAction()).performTextInput("Still printing blank pages")
        compose.onNodeWithContentDescription("Attachment").performClick()
        compose.onNodeWithText("\uE887").performClick() // the file manager option
        see("printout.txt")
        click("Cancel")
        // The chevron opens the send menu that offers Update & Close.
        compose.onNodeWithText(CustomIcons.CHEVRON_DOWN).performClick()
        click("Update & Close")
        see("Messages (2)")
        see("Closed")
        val last = updates().first()
        assertTrue("Still printing blank pages" in last.description)
        assertEquals(listOf("printout.txt"), last.attachments.map { it.name })
        // Update & Close must both add the message and set status id 5.
        assertEquals(5, details().ticketStatusId)
    }

    @Test
    fun editPropertiesThroughTheFormAndSeeThemReadOnly() {
        show()
        click("Properties")
        see("Printer")
        click("Edit")
        click("Product")
        click("Scanner")
        // Switching to Scanner raises this message before a component is picked.
        see("Select a valid value for Product")
        click("Component")
        click("Glass plate")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Purchase date"))
        click("Purchase date")
        val day = LocalDate.now().withDayOfMonth(15)
        // Locale.US fixes the month name so the picker's label for the 15th matches.
        click(day.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)))
        click("OK")
        // The order number field is found by its current value and emptied to provoke the required
        // error.
        type("ORD-1001", "")
        click("Update")
        see("This field is required")
        // With the value gone, the field is found by its label instead.
        type("Order number", "ORD-2002")
        click("Update")
        see("Messages (1)")
        // The read-only view shows the date with a short month name and two-digit day.
        for (text in listOf("Scanner", "Glass plate", "ORD-2002", day.format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US)))) see(text)
    }

    /** The text field whose label (phones) or value holds [text]. */
    private fun type(text: String, new: String) = (hasSetTextAction() and hasText(text, substring = true)).let { see(it); compose.onNode(it).performTextReplacement(new) }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    fun tabletPropertiesDialogSavesAndTheReadOnlyTabReloads() {
        show()
        click("Properties")
        click("Edit")
        see(hasSetTextAction())                          // the dialog's form has loaded
        // The last scroll container is the dialog's form, not the page behind it.
        compose.onAllNodes(hasScrollToNodeAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performScrollToNode(hasText("ORD-1001"))
        type("ORD-1001", "ORD-3003")
        click("Update")
        see("Messages (1)")
        see("ORD-3003")
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    fun tabletReplyDialogSendsAndTheMessagesReload() {
        show()
        click("Reply")
        // The tablet reply dialog prefixes its header with "Reply - ".
        see("Reply - 1001 - Printer does not print")
        compose.onNode(hasSetTextAction()).performTextInput("Sent from the tablet")
        click("Update")
        see("Messages (2)")
        assertTrue("Sent from the tablet" in updates().first().description)
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    fun tabletFilterPopoverSavesTheCheckedStatus() {
        // The popup is set directly with a fresh view model, without the NavHost.
        val vm = TicketListViewModel(app)
        compose.setContent { TicketFilterPopup({}, true, vm.selectedFilterItems, vm::getFilterItems, vm::updateFilterItems) }
        see("Waiting on Customer")
        compose.onAllNodes(isToggleable())[3].performClick() // Closed, the stand-in's fourth status
        click("Save")
        // The main looper is idled so the saved selection lands; it must hold only Closed.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); vm.selectedFilterItems.map { it.name } == listOf("Closed") }
    }
}
