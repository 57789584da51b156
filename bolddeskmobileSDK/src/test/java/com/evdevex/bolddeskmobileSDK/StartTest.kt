/*
 * Drives the SDK the way a host app would: each test calls a BoldDeskSDK entry point, takes the
 * Intent that call started from Robolectric's shadow application, builds that activity and waits
 * for Compose text to appear. The session helper runs first in every test. It clears settings,
 * profile and organization access held in singletons, then has StubSession reset the server and
 * sign in. The class-level qualifiers give a tall phone screen, and one test overrides them to
 * reach the tablet path.
 */
package com.evdevex.bolddeskmobileSDK

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.activity.ComponentActivity
import android.net.NetworkCapabilities
import androidx.compose.runtime.MutableState
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.models.MyOrganizationManager
import com.evdevex.bolddeskmobileSDK.models.UserInfoManager
import com.evdevex.bolddeskmobileSDK.utils.ToastManager
import com.evdevex.bolddeskmobileSDK.utils.ToastType
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The host's way in: a BoldDeskSDK call, the intent it starts, and the activity that intent opens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class StartTest {
    /**
     * An empty rule, because the tests launch their own activities and the rule only finds the
     * composition they show.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** As a fresh process begins: no settings, profile or organization access that an earlier test loaded. */
    private fun session(email: String? = "alex@example.com") {
        // Each holder field whose name ends in $delegate is read as a MutableState and set to
        // null, so screens begin from unloaded data rather than from an earlier test's.
        for (holder in listOf(GeneralSettingManager, UserInfoManager)) holder.javaClass.declaredFields
            .filter { it.name.endsWith("\$delegate") }
            .forEach { @Suppress("UNCHECKED_CAST") (it.apply { isAccessible = true }.get(holder) as MutableState<Any?>).value = null }
        // Organization access is a plain flag, reset to false rather than null.
        MyOrganizationManager.haveAccess.value = false
        StubSession.start(email)
    }

    /** Launches the activity that the last SDK call started. */
    private fun launch(intent: Intent = shadowOf(app).nextStartedActivity): Activity {
        // The default intent is the next started activity, which Robolectric also removes from its
        // queue, so each SDK call pairs with one launch. The class comes from the intent's
        // component, so one helper opens MainActivity, the tablet dialog activity or a
        // notification's target, and setup brings it to resumed.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Waits up to 20 seconds for at least one node with the text. Matching is by substring unless
     * substring is false.
     */
    private fun see(text: String, substring: Boolean = true) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Clicks only the first match, so when several nodes contain the text, the earliest in the
     * tree is used.
     */
    private fun click(text: String) = see(text).also { rule.onAllNodesWithText(text, substring = true)[0].performClick() }

    @Test
    fun showHomeDashboardShowsTheHostsTextsAndRecentTickets() {
        session()
        // Set before showHomeDashboard, so the launched dashboard shows the host's header.
        BoldDeskSDKHome.setHomeDashboardContent(headerName = "Hello from the host")
        BoldDeskSDK.showHomeDashboard(app)
        assertEquals(MainActivity::class.java.name, launch().javaClass.name)
        see("Hello from the host")
        see("Knowledge Base")
        see("Create Ticket")
    }

    @Test
    fun showKBShowsTheCategories() {
        session()
        BoldDeskSDK.showKB(app)
        launch()
        see("Getting started")
        see("Billing")
    }

    @Test
    fun showTicketsLoadsTheSettingsAndProfileAndOpensATicketToEdit() {
        session()
        BoldDeskSDK.showTickets(app)
        // Kept as ComponentActivity to reach its back dispatcher once the ticket is open.
        val activity = launch() as ComponentActivity
        click("Printer does not print")
        see("#1001")
        click("Properties")
        see("Edit")                               // the requester is the loaded profile's user
        activity.onBackPressedDispatcher.onBackPressed()
        click("My Tickets")                       // the view switch, offered by the loaded settings
        see("Tickets I'm CC'd On")
    }

    @Test
    fun aToastShownThroughToastManagerAppearsInTheToastHost() {
        session()
        BoldDeskSDK.showKB(app)
        launch()
        see("Getting started")
        ToastManager.show("Reply sent", ToastType.Success)
        see("Reply sent")
    }

    @Test
    fun showCreateTicketOnAPhoneShowsTheForm() {
        session()
        BoldDeskSDK.showCreateTicket(app)
        assertEquals(MainActivity::class.java.name, launch().javaClass.name)
        see("Priority")
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp")
    fun showCreateTicketOnATabletShowsTheDialog() {
        session()
        // Same call as the phone test; only the screen qualifiers decide whether
        // SDKDialogLauncherActivity or MainActivity is started.
        BoldDeskSDK.showCreateTicket(app)
        assertEquals(SDKDialogLauncherActivity::class.java.name, launch().javaClass.name)
        see("Priority")
    }

    @Test
    fun aPushNotificationTapOpensThatTicket() {
        session()
        // A messaging service hands the message over on a background thread without a Looper.
        kotlin.concurrent.thread { BoldDeskSDK.handlePushNotifications(app, mapOf("body" to "New reply", "content" to "Agent replied", "ticketID" to "1001"), android.R.drawable.ic_dialog_info) }.join()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Exactly one notification must exist. The last Intent saved in its content PendingIntent
        // is what a tap sends, and it should open the ticket named by the message's ticketID.
        val tap = shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntents.last()
        launch(tap)
        see("#1001")
        see("Printer does not print")
        // Exact match, so other text that merely contains the word doesn't satisfy it.
        see("Open", substring = false)
    }

    @Test
    fun initWithAnUnknownAppIdShowsAccessDenied() {
        session(email = null)
        // Runs init again after the session's own init, with an app id the server doesn't know, so
        // the dashboard shows the warning string.
        BoldDeskSDK.init("no-such-app", "1", "localhost:${StubSession.port}")
        BoldDeskSDK.showHomeDashboard(app)
        launch()
        see(app.getString(R.string.homePageWarningText))
    }

    @Test
    fun withoutLoginHomeIsAnonymousAndCreateUsesTheFormWithoutLogin() {
        session(email = null)
        BoldDeskSDK.showHomeDashboard(app)
        launch()
        see("Create Ticket")
        // Counted once without waiting, after Create Ticket is visible: without login, the ticket
        // that signed-in tests see must not be listed.
        assertEquals(0, rule.onAllNodesWithText("Printer does not print", substring = true).fetchSemanticsNodes().size)
        BoldDeskSDK.showCreateTicket(app)
        launch()
        // The form reached without login asks for an email.
        see("Email")
    }
}
