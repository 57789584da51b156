/*
 * Robolectric Compose tests that run the home, knowledge-base, article, search and image-preview
 * screens inside a NavHost and check what they show against data served by StubServer. Each test
 * first sets the session through StubSession, signed in by email or anonymous with null. It may
 * then seed tickets through CreateTicketBL or change server settings, and only after that calls
 * show with a start route. see and click poll the semantics tree by substring for up to 15
 * seconds, so asynchronous loads need no explicit idling. Destinations these tests don't exercise
 * render plain "route ..." text, so navigation is asserted by reading that text.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import android.net.ConnectivityManager
import android.provider.MediaStore
import android.net.NetworkCapabilities
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.evdevex.bolddeskmobileSDK.BoldDeskSDKHome
import com.evdevex.bolddeskmobileSDK.business_logic.CreateTicketBL
import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.models.Attachment
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskAndroidTheme
import com.evdevex.bolddeskmobileSDK.utils.DownloadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.StubSession
import androidx.test.core.app.ApplicationProvider
import com.evdevex.stubs.StubServer
import com.evdevex.bolddeskmobileSDK.view.screens.ImagePreviewerScreen
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Home, knowledge base, article, search, image preview, no-internet and access-denied screens as the NavHost shows them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class KnowledgeBaseScreensTest {
    /**
     * An empty compose rule owns no activity: show builds one and sets its content, and the rule
     * then finds nodes in whatever content was set last.
     */
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Assigned by show; webView and the content-resolver check read it, so they must run after
     * show.
     */
    private lateinit var activity: ComponentActivity

    /** The 001 MainActivity's routes for these screens; the other destinations only name themselves. */
    private fun show(start: String, screen: (@androidx.compose.runtime.Composable (NavHostController) -> Unit)? = null) {
        // Each call builds and resumes a fresh activity, so a second show in one test replaces the
        // previous screen and its back stack.
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            BoldDeskAndroidTheme {
                val nav = rememberNavController()
                NavHost(nav, start) {
                    // Reads a route argument as a string; a missing argument throws instead of
                    // falling back. toBoolean is true only for "true" ignoring case, so
                    // "home/true" gives true and any other segment, such as "x", gives false.
                    fun a(e: androidx.navigation.NavBackStackEntry, k: String) = e.arguments!!.getString(k)!!
                    // Only usable when show received a screen lambda; otherwise screen!! throws as
                    // soon as this route is composed.
                    composable("screen") { screen!!(nav) }
                    composable("home/{r}") { HomeScreenForMobile(nav, a(it, "r").toBoolean()) }
                    composable("kb_categories/{d}") { KbCategoriesListPage(nav, a(it, "d").toBoolean()) }
                    composable("kb_articles_list_page/{id}/{s}") { KbArticlesListPage(nav, id = a(it, "id").toInt(), isFromSection = a(it, "s").toBoolean()) }
                    // The third segment is passed through unparsed; these tests always send "x"
                    // there.
                    composable("kb_article_view_page/{id}/{n}/{d}") { ArticleViewPage(nav, a(it, "id").toInt(), a(it, "n"), a(it, "d").toBoolean()) }
                    composable("article_search_page/{f}") { ArticleSearchPage(nav, a(it, "f").toBoolean()) }
                    composable("all_tickets") { Text("route all_tickets") }
                    composable("create_ticket/{d}") { Text("route create_ticket") }
                }
            }
        }
    }

    private val app: Context get() = ApplicationProvider.getApplicationContext()

    private fun session(email: String?) = StubSession.start(email)

    private fun online(on: Boolean) = StubSession.online(on)

    /**
     * Substring matching means "Tickets" is also satisfied by "My Recent Tickets"; if nothing
     * matches within 15000 ms, waitUntil fails the test.
     */
    private fun see(text: String) = rule.waitUntil(15_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Clicks the first match in tree order, so an earlier node that merely contains the text wins
     * over a later exact one.
     */
    private fun click(text: String) { see(text); rule.onAllNodesWithText(text, substring = true)[0].performClick() }

    /**
     * Depth-first search from the window's root view returns the first WebView found, or null; a
     * WebView hosted by Compose still sits in this view hierarchy.
     */
    private fun webView(v: View = activity.window.decorView): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    @Test
    fun homeShowsHostTextsRecentTicketsAndOpensKnowledgeBase() {
        session("alex@example.com")
        // The ticket is created before the screen loads so it is already among the recent tickets
        // when home fetches them.
        runBlocking { CreateTicketBL.createTicket(mapOf("subject" to "Printer jams", "description" to "Paper stuck", "cf_order_number" to "ORD-1"), emptyList()) }
        // Set before show so these texts are in place when the home screen is built.
        BoldDeskSDKHome.setHomeDashboardContent(headerName = "Hello Alex", kbTitle = "Guides", appBarTitle = "Acme Support")
        // With the flag true the checks expect the app bar title and the recent-tickets list; the
        // false run below expects the header greeting instead.
        show("home/true")
        see("Acme Support"); see("My Recent Tickets"); see("Printer jams"); see("Create Ticket")
        click("View all"); see("route all_tickets")

        show("home/false")
        see("Hello Alex"); see("Tickets")
        click("Create Ticket"); see("route create_ticket")
        // The previous click navigated away, so home is shown again to reach the knowledge-base
        // entry.
        show("home/false")
        // Reached from home (not opened directly) the categories still load.
        click("Guides"); see("Getting started"); see("Popular Articles")
    }

    @Test
    fun categoriesOpenArticleListAndSection() {
        session(null)
        show("kb_categories/false")
        see("Reset your password")
        // Opening a category leads to its article list, where a section can then be opened.
        click("Getting started")
        see("Welcome to the help center")
        click("Accounts")
        see("Create an account"); see("Reset your password")
    }

    @Test
    fun articleShowsHtmlAndTakesLikeAndDislikeWithComment() {
        session("alex@example.com")
        // Shows one article with d=false, waits for its title, then checks the HTML the WebView
        // was given and makes the feedback card appear.
        fun open(id: Int, title: String) {
            show("kb_article_view_page/$id/x/false"); see(title)
            // The WebView is added after the page composes, so it is polled for rather than looked
            // up once.
            rule.waitUntil(10_000) { webView() != null }
            val web = webView()!!
            // Robolectric's WebView shadow keeps the last loadDataWithBaseURL call; article 101 is
            // expected to carry bold markup and 104 the word Billing.
            assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains(if (id == 101) "<b>knowledge base</b>" else "Billing"))
            // The page script reports its height, which lets the feedback card show.
            val bridge = shadowOf(web).getJavascriptInterface("AndroidInterface")
            // Robolectric runs no page JavaScript, so the bridge method is looked up with a
            // primitive float parameter and invoked directly; 900f is the reported height.
            bridge.javaClass.getMethod("updateContentHeight", Float::class.java).apply { isAccessible = true }.invoke(bridge, 900f)
            see("Was this article helpful?")
        }
        open(101, "Welcome to the help center")
        click("Like")
        // Like is expected to record exactly one feedback of kind 1 for article 101.
        rule.waitUntil(10_000) { StubServer.feedbackCount(101, 1) == 1 }

        open(104, "Update billing details")
        click("Dislike")
        see("Help us improve this page")
        // The first editable node on screen is the comment box of the improvement form.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("The screenshots are outdated")
        click("Submit")
        rule.waitUntil(10_000) { StubServer.feedbackCount(104, 2) == 1 }
        // The dislike with a comment must be stored only as kind 2, never also as kind 1.
        assertEquals(0, StubServer.feedbackCount(104, 1))
    }

    @Test
    fun searchWithCategoryFilterOpensResult() {
        session(null)
        show("article_search_page/true")
        see("Search for articles")
        // Choosing a category clears the query, so the search typed after it runs in that category.
        click("\ue816")
        click("Billing")
        // Typed after the category is chosen, because choosing it clears the query.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("in")
        see("Download an invoice")
        rule.onNodeWithText("Create an account").assertDoesNotExist()
        click("Download an invoice")
        // The result opens the article view, whose header shows the section title next to the
        // article title.
        see("Knowledge Base"); see("Download an invoice")
    }

    @Test
    fun imagePreviewLoadsWithDataTokenAndDownloads() {
        session("alex@example.com")
        // Bytes from the Base64 literal (flag 0, the default decoding) become the content of the
        // uploaded shot.png.
        val png = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0)
        val created = runBlocking {
            CreateTicketBL.createTicket(mapOf("subject" to "Screen", "description" to "See image", "cf_order_number" to "ORD-2"),
                listOf(FileUploadModel("shot.png", "png", "1 KB", png.size.toLong(), "image/png", png)))
        }
        // The create response's data is re-parsed as JSON to read the new ticket's id.
        val id = JsonParser.parseString(created.data.toString()).asJsonObject.get("id").asInt
        // The ticket details supply the data token and the stored attachment record the previewer
        // needs.
        val details = JsonParser.parseString(runBlocking { TicketBL().getTicketProperties(id) }.data.toString()).asJsonObject
            .getAsJsonObject("ticketDetails")
        // A process-wide value, so it must be set before the previewer loads or downloads
        // anything.
        AppConstants.fileToken = details.get("dataToken").asString
        val attachment = Gson().fromJson(details.getAsJsonArray("attachments")[0], Attachment::class.java)
        val progress = mutableListOf<Double>()
        // Collects on an unconfined scope started before the download, appending every value of
        // each emitted map, so a completed download leaves 1.0 somewhere in the list.
        CoroutineScope(Dispatchers.Unconfined).launch { DownloadManager.activeDownloads.collect { progress += it.values } }
        show("screen") { ImagePreviewerScreen(it, attachment) }
        see("shot.png")
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Loading image", substring = true).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Unable to load image").assertDoesNotExist()
        click("\ue8b2")
        // Every byte arrived (the token was accepted) and MediaStore got the type of the file's name.
        rule.waitUntil(10_000) { shadowOf(android.os.Looper.getMainLooper()).idle(); 1.0 in progress }
        // Robolectric's content-resolver shadow records each insert; the list is read again on
        // each poll of the next wait.
        val inserts = shadowOf(activity.contentResolver).insertStatements
        rule.waitUntil(10_000) { inserts.isNotEmpty() }
        // The MIME type written with the last insert must come from the file's png name.
        assertEquals("image/png", inserts.last().contentValues.getAsString(MediaStore.Downloads.MIME_TYPE))
    }

    @Test
    fun noInternetRetryReloadsTheList() {
        session(null)
        // Offline before show, so the first load of the list hits the no-connection state.
        online(false)
        show("kb_articles_list_page/2/false")
        see("No internet connection")
        online(true)
        // Connectivity is restored before Refresh so the retry can load the list.
        click("Refresh")
        see("Download an invoice")
    }

    @Test
    fun articleOpenedDirectlyWithoutPermissionShowsAccessDenied() {
        session(null)
        // Knowledge base visible to signed-in users only (visibility option 2); this user is anonymous.
        val store = StubServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(StubServer)
        (store.javaClass.getMethod("getSettings").invoke(store) as JsonObject).getAsJsonObject("knowledgeBase").addProperty("visiblityOptionId", 2)
        // d=true opens the article directly rather than from a list.
        show("kb_article_view_page/101/x/true")
        see("You don't have permission to access this page.")
        rule.onNodeWithText("Welcome to the help center").assertDoesNotExist()
    }
}
