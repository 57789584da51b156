/*
 * Robolectric Compose tests for the ticket list, ticket search, create-ticket screen and tablet
 * create dialog, checked both on screen and through TicketBL queries. The compose rule runs only
 * inside the RuleChain built by StubSession.onPlainActivity. session resets the server data and
 * loads settings and, when signed in, the user profile into GeneralSettingManager and
 * UserInfoManager; show then sets a NavHost under a registry that answers every activity launch
 * with a chosen file. Tests must call session before show, and show before open, because open
 * needs the nav controller that show assigns.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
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
import com.evdevex.bolddeskmobileSDK.BoldDeskSDK
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.StubSession
import com.evdevex.bolddeskmobileSDK.StubSession.parse
import com.evdevex.bolddeskmobileSDK.business_logic.CreateTicketBL
import com.evdevex.bolddeskmobileSDK.business_logic.SettingsBL
import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingResult
import com.evdevex.bolddeskmobileSDK.models.UserInfoManager
import com.evdevex.bolddeskmobileSDK.models.UserProfile
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskAndroidTheme
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The ticket list, search and create-ticket screens as the NavHost shows them, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class TicketListSearchCreateScreensTest {
    /**
     * Used to resolve string resources and to write the picked file into the cache directory.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Not registered as a rule itself; only the chain returned by StubSession.onPlainActivity is,
     * and that chain is given this rule.
     */
    private val compose = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val rules: RuleChain = StubSession.onPlainActivity(compose)
    /**
     * Assigned during composition in show; open reads it, so open only works after show.
     */
    private lateinit var nav: NavHostController

    /**
     * Resolving labels from resources keeps the assertions in step with the app's own strings.
     */
    private fun text(id: Int) = app.getString(id)
    /** The text box of a form field: its label is merged into it on phones and stands above it on tablets. */
    private fun field(label: String): SemanticsNodeInteraction {
        // onNode requires exactly one node with a scroll-to-index action, the form's lazy list.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(label))
        val top = compose.onNode(hasText(label)).fetchSemanticsNode().boundsInRoot.top
        val box = compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().filter { it.boundsInRoot.top >= top }.minBy { it.boundsInRoot.top }
        // Matching on the semantics id pins this exact node even if other nodes share its text.
        return compose.onNode(SemanticsMatcher(label) { it.id == box.id })
    }
    /**
     * An immediate check with no waiting; waitFor and waitGone poll it for up to 15 seconds.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(15_000) { shown(text) }
    private fun waitGone(text: String) = compose.waitUntil(15_000) { !shown(text) }
    /**
     * Exact-text match; the last match in tree order is taken, which is the menu or sheet item
     * when the page shows the same text underneath.
     */
    private fun click(text: String) = compose.onAllNodes(hasText(text)).onLast().performClick()
    /**
     * Queries the search API directly and looks for the title anywhere in the response text.
     */
    private fun found(title: String) = runBlocking { TicketBL().getSearchedTickets(title).data.toString() }.contains(title)

    /** Fresh stand-in data, signed in as [email] (anonymous when null), with the settings and profile the app loads first. */
    private fun session(email: String?) = runBlocking {
        // The server data is reset first, since the settings and profile below are read from it.
        StubSession.start(email)
        GeneralSettingManager.updateSettings(SettingsBL.getAppSettings(AppConstants.MOBILE_SDK_ID).parse<GeneralSettingResult>("result"))
        // An anonymous session has no profile to load.
        if (email != null) UserInfoManager.updateSettings(SettingsBL.getAgentProfile().parse<UserProfile>("result"))
    }

    /** The screens in a NavHost as the SDK's activities declare them; a picked file answers every launcher. */
    private fun show(start: String, picked: File? = null) = compose.setContent {
        // Every launch, whatever its contract, is answered at once with RESULT_OK and the picked
        // file's URI.
        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
            }
        }
        // Provided as a composition local so launchers registered inside the screens use this
        // registry instead of the activity's.
        CompositionLocalProvider(LocalActivityResultRegistryOwner provides object : ActivityResultRegistryOwner {
            override val activityResultRegistry = registry
        }) {
            BoldDeskAndroidTheme {
                // Reassigned on each composition so nav always refers to the controller the
                // NavHost is using.
                nav = rememberNavController()
                NavHost(nav, startDestination = start) {
                    composable("home") { Text("home") }
                    composable("all_tickets") { TicketListPage(nav) }
                    composable("search_page") { TicketSearchPage(nav) }
                    composable("create_ticket") { CreateTicketScreen(nav) }
                    // A dialog destination, drawn over the page beneath it, as on tablets.
                    dialog("createTicketDialog") { CreateTicketDialog(nav) }
                    // Shows the ticket id as text, so opening a result can be asserted as "details
                    // 1002".
                    composable("ticket_details/{id}/{a}/{b}/{c}") { Text("details ${it.arguments?.getString("id")}") }
                }
            }
        }
    }

    /**
     * Navigates on the UI thread once composition is idle.
     */
    private fun open(route: String) = compose.runOnIdle { nav.navigate(route) }

    /**
     * A tall window lets more list rows compose without scrolling.
     */
    @Config(qualifiers = "w400dp-h2000dp")
    @Test fun ticketListSwitchesViewAndFiltersByStatus() {
        session("alex@example.com")
        show("all_tickets")
        waitFor("Printer does not print")               // Alex's own ticket
        assertTrue(!shown("Invoice shows the wrong address"))
        // Opens the view menu; the next click picks the CC'd view.
        click(text(R.string.myTicketsText))
        click(text(R.string.ticketCCedOn))
        waitFor("Invoice shows the wrong address")       // Sam's ticket Alex is CC'd on
        waitGone("Printer does not print")
        // The view selector now shows the CC'd title, so tapping it reopens the menu.
        click(text(R.string.ticketCCedOn))
        click(text(R.string.myOrganizationTicketText))
        waitFor("Printer does not print")
        waitFor("Scanner glass cracked")
        // The filter icon glyph from CustomIcons opens the status sheet.
        click(CustomIcons.FILTER)
        waitFor("Waiting on Customer")                   // the statuses of the filter sheet
        click("In Progress")
        // With only In Progress checked, just the invoice ticket remains, so it is the one in that
        // status.
        click(text(R.string.save))
        waitGone("Scanner glass cracked")
        waitGone("Printer does not print")
        assertTrue(shown("Invoice shows the wrong address"))
    }

    @Test fun ticketListRefreshesAndPagesOnScroll() {
        session("alex@example.com")
        // Twelve extra tickets are created before the first load, titled Paper jam 0 to 11.
        runBlocking { repeat(12) { CreateTicketBL.createTicket(mapOf("subject" to "Paper jam $it", "description" to "d", "cf_order_number" to "O-$it"), emptyList()) } }
        show("all_tickets")
        waitFor("Paper jam 11")
        // Created after the list has loaded, so it only appears once the list is refreshed.
        runBlocking { CreateTicketBL.createTicket(mapOf("subject" to "Toner is empty", "description" to "d", "cf_order_number" to "O-99"), emptyList()) }
        // A downward swipe on the list triggers the pull-to-refresh.
        compose.onNode(hasScrollToIndexAction()).performTouchInput { swipeDown() }
        waitFor("Toner is empty")
        // 12 tickets a page: the oldest comes with page 2, once the list is scrolled to its end
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(12)
        // performScrollToNode throws while the node is absent; runCatching keeps retrying until
        // the next page has been loaded.
        compose.waitUntil(15_000) {
            runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Printer does not print")) }.isSuccess
        }
    }

    @Test fun ticketSearchFindsByTextAndOpensTheTicket() {
        session("alex@example.com")
        show("search_page")
        // The search page has one editable node, the query box.
        compose.onNode(hasSetTextAction()).performTextReplacement("invoice")
        waitFor("Invoice shows the wrong address")
        assertTrue(!shown("Printer does not print"))
        click("Invoice shows the wrong address")
        // 1002 is the invoice ticket's id, shown by the details placeholder route.
        waitFor("details 1002")
    }

    @Config(qualifiers = "w400dp-h2000dp")
    @Test fun createTicketFormShowsRequiredErrorThenSubmitsAndTheTicketIsListed() {
        session("alex@example.com")
        show("home")
        open("create_ticket")
        // The custom field label shows the form, custom fields included, has loaded.
        waitFor("Order number")
        // Submitting the empty form raises the required-field error before anything is filled in.
        click(text(R.string.create))
        waitFor(text(R.string.thisFieldIsRequired))
        field("Subject").performTextReplacement("Paper jam in tray 2")
        field("Description").performTextReplacement("It jams every time")
        field("Order number").performTextReplacement("ORD-42")
        assertTrue(!shown("Printer serial"))             // shown only for printers
        // Choosing Printer for Product is what reveals the printer-only field.
        click("Product"); click("Printer")
        waitFor("Printer serial")
        // The component options shown depend on the product chosen.
        click("Component")
        waitFor("Toner")
        assertTrue(!shown("Glass plate"))                // a scanner part
        click("Toner")
        // The first day of the current month, written with the full month name, unpadded day and
        // four-digit year to match the picker's label.
        val first = LocalDate.now().withDayOfMonth(1)
        click("Purchase date")
        compose.onAllNodes(hasText(first.format(DateTimeFormatter.ofPattern("MMMM d, yyyy")), substring = true)).onLast().performClick()
        click(text(R.string.ok))
        click(text(R.string.create))
        waitFor("home")                                  // a created ticket closes the screen
        // 1004 is the id the server is expected to give the next ticket.
        val props = runBlocking { TicketBL().getTicketDetailsProperties(1004).data.toString() }
        assertTrue(found("Paper jam in tray 2"))
        // LocalDate.toString gives the ISO year-month-day form the saved properties hold; the
        // whole response is the failure message.
        assertTrue(props, listOf("cf_product", "cf_component", first.toString()).all { props.contains(it) })
        open("all_tickets")
        waitFor("Paper jam in tray 2")
    }

    @Config(qualifiers = "w400dp-h2000dp")
    @Test fun anonymousUserCreatesATicketWithAnAttachmentThroughTheSimpleFormWithoutLogin() {
        session(null)
        // The simple contact form is switched on after session has loaded the settings and before
        // show builds the screen.
        GeneralSettingManager.settings!!.let { GeneralSettingManager.updateSettings(it.copy(contactUs = it.contactUs.copy(isSimpleContactForm = true))) }
        // The file is written first, so the launcher's answer points at a real file.
        show("home", picked = File(app.cacheDir, "receipt.txt").apply { writeText("paid") })
        open("create_ticket")
        waitFor("Email")
        field("Email").performTextReplacement("guest@example.com")
        field("Subject").performTextReplacement("Question from a guest")
        field("Description").performTextReplacement("Hello")
        // Opens the attachment menu; the next click picks the file manager option, which the
        // registry answers with receipt.txt.
        compose.onNode(hasText(text(R.string.attachFileText), substring = true)).performClick()
        click("\uE887")                                  // the file manager option
        waitFor("receipt.txt")
        click(text(R.string.create))
        waitFor("home")
        // The ticket was created without login; signing in afterwards with a JWT for the guest
        // address lets the details be read back.
        BoldDeskSDK.loginWithJWTToken(StubSession.jwt("guest@example.com"))
        // Login runs asynchronously, so the test waits until an auth token has been stored.
        StubSession.await { AppConstants.authToken.isNotEmpty() }
        val details = runBlocking { TicketBL().getTicketProperties(1004).data.toString() }
        assertTrue(details, details.contains("Question from a guest") && details.contains("receipt.txt"))
    }

    /**
     * Smallest width 600dp gives the tablet layout, where the create form opens as a dialog.
     */
    @Config(qualifiers = "sw600dp-w600dp-h1200dp")
    @Test fun tabletCreateDialogSubmitsTheSameWay() {
        session("alex@example.com")
        show("home")
        open("createTicketDialog")
        waitFor("Subject")
        field("Subject").performTextReplacement("Tablet ticket")
        field("Description").performTextReplacement("From the dialog")
        field("Order number").performTextReplacement("ORD-8")
        click(text(R.string.create))
        // The dialog's form label disappearing shows the dialog closed after creating.
        waitGone("Order number")                         // a created ticket closes the dialog
        assertTrue(found("Tablet ticket"))
    }
}
