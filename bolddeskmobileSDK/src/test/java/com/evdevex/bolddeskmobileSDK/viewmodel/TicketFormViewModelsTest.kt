/*
 * Drives the create-ticket and ticket-properties view models the way their screens do, and checks
 * client-side validation, server errors attached to fields, display and dependency rules, and
 * saving. session() fills the global settings and profile managers before any view model is built,
 * so the form reads them at load time. until() idles the Robolectric main looper between polls so
 * work the view models post there can run, and gives up after 15 seconds. events() must be called
 * before the action whose events are awaited. Saved results are confirmed from the server side,
 * either by searching tickets through TicketBL or by opening a fresh view model.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.evdevex.bolddeskmobileSDK.StubSession
import com.evdevex.bolddeskmobileSDK.StubSession.parse
import com.evdevex.bolddeskmobileSDK.business_logic.SettingsBL
import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingResult
import com.evdevex.bolddeskmobileSDK.models.UserInfoManager
import com.evdevex.bolddeskmobileSDK.models.UserProfile
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The create-ticket and ticket-properties view models, driven as their screens drive them, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class TicketFormViewModelsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /** Fresh stand-in data, signed in as [email] (anonymous when null), with the settings and profile the app loads first. */
    private fun session(email: String?) = runBlocking {
        StubSession.start(email)
        // Both replies are read from their "result" member. The profile is fetched only for a
        // signed-in user.
        GeneralSettingManager.updateSettings(SettingsBL.getAppSettings(AppConstants.MOBILE_SDK_ID).parse<GeneralSettingResult>("result"))
        if (email != null) UserInfoManager.updateSettings(SettingsBL.getAgentProfile().parse<UserProfile>("result"))
    }

    /**
     * The condition is checked before each idle. The failure message names what was awaited, so a
     * timeout shows which step stalled.
     */
    private fun until(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Tasks posted to the main looper run only when it is idled, so without this line
            // updates posted from the view models would never arrive.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * On Dispatchers.Unconfined, collection starts at once on the calling thread, so the
     * subscription is in place when this returns.
     */
    private fun <E> events(flow: kotlinx.coroutines.flow.SharedFlow<E>) = mutableListOf<E>().also { list ->
        CoroutineScope(Dispatchers.Unconfined).launch { flow.collect { list += it } }
    }

    /**
     * Fails with the missing apiName instead of returning -1, which would otherwise surface later
     * as an index error.
     */
    private fun List<FormFieldModel>.at(api: String) = indexOfFirst { it.apiName == api }.also { check(it >= 0) { "no field $api" } }
    private fun List<FormFieldModel>.of(api: String) = this[at(api)]

    private fun loadedForm(): CreateTicketViewModel = CreateTicketViewModel(app).apply {
        loadInitialData()
        // Requires both the loaded state and a non-empty field list, not just the state.
        until("the form") { createTicketUIState is CreateTicketState.CreateTicketLoadedState && formFields.value.isNotEmpty() }
    }

    /**
     * Counts occurrences of the title in the reply text: n occurrences split it into n + 1 parts.
     * For example, a reply holding the title once gives 2 parts, so 1.
     */
    private fun ticketsTitled(title: String) = runBlocking { TicketBL().getSearchedTickets(title).data.toString() }.split(title).size - 1

    @Test fun signedInSubmitIsBlockedByAnEmptyRequiredFieldThenCreatesTheTicket() {
        session("alex@example.com")
        val vm = loadedForm()
        val fields = vm.formFields.value
        // -1 means the form has no email field when a user is signed in.
        assertEquals(-1, fields.indexOfFirst { it.apiName == "emailAddress" })   // contact fields are the signed-in user's
        assertEquals("Normal", fields.of("priorityId").selectedDropdownItem?.name)  // default option preselected
        val events = events(vm.uiEvent)
        vm.updateTextValue(fields.at("subject"), "Scanner jams")
        vm.updateTextValue(fields.at("description"), "It jams on every page.")
        vm.createTicket()
        // The mandatory cf_order_number is still empty, so the submit must mark it invalid. It
        // must also emit no event and create no ticket.
        until("validation") { !vm.isCreatingTicket.value && !vm.formFields.value.of("cf_order_number").isValid }
        assertTrue(events.isEmpty())
        assertEquals(0, ticketsTitled("Scanner jams"))

        vm.updateTextValue(vm.formFields.value.at("cf_order_number"), "ORD-77")
        vm.createTicket()
        until("the created ticket") { events.isNotEmpty() }
        assertTrue(events.single() is CreateTicketEvent.CreateTicketSuccessEvent)
        // Exactly one ticket exists, so the earlier blocked attempt created nothing.
        assertEquals(1, ticketsTitled("Scanner jams"))
    }

    @Test fun anonymousSubmitGetsTheServerErrorOnTheNamedField() {
        session(null)
        val vm = loadedForm()
        val fields = vm.formFields.value
        val events = events(vm.uiEvent)
        vm.updateTextValue(fields.at("emailAddress"), "kim@example.com")
        vm.updateTextValue(fields.at("subject"), "Refund")
        vm.updateTextValue(fields.at("description"), "Please refund order 5.")
        vm.updateTextValue(fields.at("cf_order_number"), "ORD-5")
        // Id 99 is not a category on the server, so the submit is rejected there.
        vm.updateSingleSelectItem(DropdownItemModel(99, "Retired category"), fields.at("categoryId"))  // gone from the server
        vm.createTicket()
        until("the error reply") { events.isNotEmpty() }
        assertTrue(events.single() is CreateTicketEvent.CreateTicketErrorEvent)
        // The server's message lands on the category field alone, and the other fields keep no
        // error.
        assertEquals("Choose a valid Category", vm.formFields.value.of("categoryId").errorInField)
        assertEquals(null, vm.formFields.value.of("subject").errorInField)
    }

    @Test fun displayConditionDependencyAndLookupFollowTheParentField() {
        session("alex@example.com")
        val vm = loadedForm()
        // Both lambdas read the current field list each time, because updates replace
        // formFields.value.
        val serialShown = { vm.formFields.value.of("cf_serial").isVisible }
        val componentIds = { runBlocking { vm.getAllFieldItems(vm.formFields.value.at("cf_component")) }.map { it.id } }
        assertFalse(serialShown())
        vm.updateSingleSelectItem(DropdownItemModel(1, "Printer"), vm.formFields.value.at("cf_product"))
        assertTrue(serialShown())
        // Choosing Printer shows cf_serial and limits the components to ids 11, 12 and 14.
        assertEquals(listOf(11, 12, 14), componentIds())
        vm.updateSingleSelectItem(DropdownItemModel(12, "Toner"), vm.formFields.value.at("cf_component"))
        vm.updateSingleSelectItem(DropdownItemModel(2, "Scanner"), vm.formFields.value.at("cf_product"))
        assertFalse(serialShown())
        assertEquals(listOf(13, 14), componentIds())
        // Switching to Scanner hides the serial field and limits the components to 13 and 14.
        // Toner (12) is no longer among them, so the component selection is cleared.
        assertEquals(null, vm.formFields.value.of("cf_component").selectedDropdownItem)   // Toner does not fit a scanner

        val hits = runBlocking { vm.getAllFieldItems(vm.formFields.value.at("cf_account_manager"), "sam") }
        // A lookup with the search text "sam" returns one entry, checked by its name and subtitle.
        assertEquals(listOf("Sam Roe" to "sam@example.com"), hits.map { it.name to it.subtitle })
    }

    @Test fun editedTicketPropertyIsSavedAndShownOnReload() {
        session("alex@example.com")
        // Builds the view model for ticket 1001 through its factory and waits for the loaded
        // state. It is called a second time at the end, so that view model reads the saved values
        // anew.
        fun open() = TicketPropertiesViewModel.TicketPropertiesViewModelFactory(1001, app)
            .create(TicketPropertiesViewModel::class.java).apply {
                loadInitialAPIData()
                until("the properties") { ticketPropertiesUIState is TicketPropertiesState.TicketPropertiesLoadedState }
            }
        val vm = open()
        assertEquals("ORD-1001", vm.formFields.value.of("cf_order_number").textValue)
        val events = events(vm.uiEvent)
        vm.updateTextValue(vm.formFields.value.at("cf_order_number"), "ORD-2002")
        // The updated flag is set by the edit itself, before any save.
        assertTrue(vm.isTicketUpdated.value)
        vm.updateTicketFields()
        until("the saved ticket") { events.isNotEmpty() }
        assertTrue(events.single() is TicketPropertiesEvent.TicketPropertiesSuccessEvent)
        // A freshly opened view model shows the new value, so the save reached the server's copy
        // of the ticket.
        assertEquals("ORD-2002", open().formFields.value.of("cf_order_number").textValue)
    }
}
