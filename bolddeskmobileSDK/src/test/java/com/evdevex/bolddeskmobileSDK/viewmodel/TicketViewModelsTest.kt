/*
 * Exercises the ticket view models inside Robolectric. Each test signs a user in with
 * StubSession.start and seeds tickets or replies through the business-logic classes. It then calls
 * view model methods and checks their state and emitted events. Vm.until pumps the main looper
 * until a condition holds, so state is read only after the launched work has run. Vm.events starts
 * collecting an event flow before the action that emits. The expected counts come from the seeded
 * data: for example, 12 created tickets plus one Alex can already see make the 13 the list test
 * pages through.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import android.os.Looper
import androidx.compose.ui.text.input.TextFieldValue
import androidx.test.core.app.ApplicationProvider
import com.evdevex.bolddeskmobileSDK.StubSession
import com.evdevex.bolddeskmobileSDK.business_logic.CreateTicketBL
import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import com.evdevex.bolddeskmobileSDK.models.MyOrganizationManager
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsResponse
import com.evdevex.bolddeskmobileSDK.models.TicketUpdatesResponse
import com.evdevex.bolddeskmobileSDK.models.TimeZoneManager
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

internal object Vm {
    /**
     * A getter, so each use fetches the Robolectric application anew instead of holding one from
     * class load.
     */
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Runs the main looper (where viewModelScope works) until [condition] holds. */
    fun until(condition: () -> Boolean) {
        // Gives a wait at most 10 seconds, then check throws IllegalStateException("timed out") so
        // a stuck test fails instead of hanging.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // idle runs every task already queued on the main looper. The short sleep lets work on
            // other threads post its results before the next check.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Dispatchers.Unconfined runs the new coroutine at once in the calling thread until collect
     * suspends, so the collector is in place before the caller triggers any event. The returned
     * list grows as events arrive later.
     */
    fun <T> events(flow: Flow<T>): List<T> =
        mutableListOf<T>().also { list -> CoroutineScope(Dispatchers.Unconfined).launch { flow.collect { list += it } } }
}

/**
 * Robolectric supplies the Android Application and main Looper that the view models need.
 */
@RunWith(RobolectricTestRunner::class)
class TicketViewModelsTest {

    /** The signed-in user's time zone list stays global; other tests read dates in the settings' zone. */
    @After
    fun forgetTimeZones() = TimeZoneManager.updateSettings(emptyList())

    private fun createTickets(count: Int, title: String) = runBlocking {
        repeat(count) {
            // Subjects and order numbers get the index appended ("Paper jam 0", "ORD-0", …). The
            // test stops at the first creation that does not succeed.
            val reply = CreateTicketBL.createTicket(mapOf("subject" to "$title $it", "description" to "Details", "cf_order_number" to "ORD-$it"), emptyList())
            assertTrue(reply.isSuccess)
        }
    }

    @Test
    fun ticketListByViewAndStatusWithPagingAndRefresh() {
        StubSession.start("alex@example.com")
        createTickets(12, "Paper jam")
        // General settings are loaded first, and the list view model is built only once
        // hasLoadedGeneralSettings is true.
        val info = ApplicationInfoViewModel(Vm.app).apply { loadAppInfo() }
        Vm.until { info.hasLoadedGeneralSettings.value }
        val vm = TicketListViewModel(Vm.app)
        // The organization view is offered once the view model has asked for the permission.
        Vm.until { MyOrganizationManager.haveAccess.value }
        // With organization access there are three view filters. The last one, used below, is the
        // organization view.
        assertEquals(listOf(1, 2, 3), vm.getFilterItems().map { it.id })
        // A load counts as finished only when screenState.isLoading is false again.
        fun load() { vm.loadTicketItems(); Vm.until { !vm.screenState.isLoading } }
        // The cast throws if the list is not in its loaded state, which makes that a test failure
        // too.
        fun titles() = (vm.ticketLitUiState as TicketListState.TicketListLoadedState).screenState.ticketItems.map { it.title }

        // Alex sees 13 tickets. The first load shows 12, the second adds the last one, and
        // endReached turns true only after a third load brings nothing more.
        load()
        assertEquals(12, titles().size)
        assertTrue(vm.enableLoadMore.value)
        load()
        assertEquals(13, titles().size)
        assertFalse(vm.screenState.endReached)
        load()
        assertTrue(vm.screenState.endReached)

        // Organization view (Alex's 13 and Sam's 2): the next page after the switch is page 2.
        vm.updateViewItem(vm.getFilterItems().last())
        // Switching the view replaces the list, so the wait is for the loaded state rather than
        // for isLoading.
        Vm.until { vm.ticketLitUiState is TicketListState.TicketListLoadedState }
        // 13 of Alex's tickets plus Sam's 2 make 15. The first page holds 12 and one more load
        // brings the other 3.
        assertEquals(12, titles().size)
        load()
        assertEquals(15, titles().size)

        // A status filter by name gives a single item, id 5. getFilterItems is called in
        // runBlocking, outside the main looper.
        val closed = runBlocking { vm.getFilterItems("Closed") }
        assertEquals(listOf(5), closed.map { it.id })
        vm.updateFilterItems(closed)
        Vm.until { vm.ticketLitUiState is TicketListState.TicketListLoadedState }
        // Exactly one visible ticket is closed before the next step.
        assertEquals(listOf("Scanner glass cracked"), titles())

        // Ticket 1002 is closed behind the view model's back. Only onRefresh makes the list show
        // it, ahead of the older closed ticket.
        assertTrue(runBlocking { TicketBL().closeTicket(1002) }.isSuccess)
        runBlocking { vm.onRefresh() }
        assertEquals(listOf("Invoice shows the wrong address", "Scanner glass cracked"), titles())
        // onRefresh runs to completion inside runBlocking, so the refreshing flag must already be
        // false here.
        assertFalse(vm.isRefreshing.value)
    }

    @Test
    fun ticketSearchPagesToTheEnd() {
        StubSession.start("alex@example.com")
        createTickets(26, "Printer jam")
        val vm = TicketSearchViewModel()
        fun loaded() = vm.uiState.value as TicketSearchState.TicketSearchLoadedState
        vm.updateQuery(TextFieldValue("printer"))
        // Setting the query starts the search itself; no separate call is needed.
        Vm.until { vm.uiState.value is TicketSearchState.TicketSearchLoadedState }
        // "printer" matches 27 tickets in all (the 26 created here plus one more). The first page
        // shows 25.
        assertEquals(25, loaded().ticketItems.size)
        assertTrue(vm.enableLoadMore)

        // The second page adds the remaining 2, making 27, yet endReached stays false. Only the
        // next, empty page sets it.
        runBlocking { vm.onLoadMore() }
        assertEquals(27, loaded().ticketItems.size)
        assertFalse(loaded().state.endReached)
        runBlocking { vm.onLoadMore() }
        assertEquals(27, loaded().ticketItems.size)
        assertTrue(loaded().state.endReached)

        // A new query starts paging afresh.
        vm.updateQuery(TextFieldValue("jam"))
        Vm.until { vm.uiState.value is TicketSearchState.TicketSearchLoadedState }
        // The new query starts again at the first page: 25 items and endReached cleared.
        assertEquals(25, loaded().ticketItems.size)
        assertFalse(loaded().state.endReached)
    }

    @Test
    fun ticketDetailsEditSubjectDeleteAndClose() {
        StubSession.start("alex@example.com")
        val vm = TicketDetailsViewModel(1001)
        // The collector is attached before loadInitialItems, so no event from the calls below is
        // missed.
        val events = Vm.events(vm.uiEvent)
        fun details() = (vm.uiState.value as? TicketDetailsState.TicketDetailsLoadedState)?.ticketDetails
        vm.loadInitialItems()
        Vm.until { details() != null }
        val attachment = details()!!.attachments.single()
        assertEquals("error-log.txt", attachment.name)
        // The ticket's dataToken must equal the file token kept in AppConstants.
        assertEquals(details()!!.dataToken, AppConstants.fileToken)

        // Each edit waits for the changed field in uiState before the next one, so the calls and
        // their events stay in order.
        runBlocking { vm.updateTicketSubject("Printer prints blank pages") }
        Vm.until { details()?.title == "Printer prints blank pages" }
        runBlocking { vm.deleteAttachment(attachment.id) }
        Vm.until { details()?.attachments?.isEmpty() == true }
        runBlocking { vm.deleteDescription() }
        Vm.until { details()?.description == "" }
        assertFalse(vm.isTicketClosed.value)
        runBlocking { vm.closeTicket() }
        Vm.until { vm.isTicketClosed.value }
        // One success event per edit, with its status code in order: subject 200, attachment
        // delete 202, description delete 202, close 200. The initial load adds none.
        assertEquals(listOf(200, 202, 202, 200), events.map { (it as TicketDetailsEvent.TicketDetailsSuccessEvent).statusCode })
    }

    @Test
    fun messagesPageAndDelete() {
        StubSession.start("alex@example.com")
        // Six notes, "Note 0" to "Note 5", are added as replies that leave the ticket open.
        runBlocking { repeat(6) { TicketBL().updateTicketReply(1001, mapOf("Description" to "Note $it", "IsClosed" to false), emptyList()) } }
        val vm = TicketMessageListViewModel(1001)
        vm.loadInitialData()
        Vm.until { vm.uiState.value is TicketMessageListState.TicketMessageListLoadedState }
        // Messages come newest first, five to a page. The tab count of 7 is the total over all
        // pages, not the page size.
        assertEquals("Note 5", vm.messageItems.value.first().description)
        assertEquals(5, vm.messageItems.value.size)
        assertEquals(7, vm.messageTabCount.intValue)
        assertTrue(vm.enableLoadMore)

        // The second page brings the other two, making 7. It is page 2 and the end, so load-more
        // turns off.
        vm.loadMessages()
        Vm.until { vm.messageItems.value.size == 7 }
        assertTrue(vm.screenState.value.endReached)
        assertEquals(2, vm.screenState.value.page)
        assertFalse(vm.enableLoadMore)

        // The details view model deletes; its callback has the message list refresh.
        var deleted = false
        // The newest note is deleted through a separate details view model. The list sees the
        // change only after onRefresh, and the callback shows the delete succeeded.
        runBlocking { TicketDetailsViewModel(1001).deleteTicketUpdates(vm.messageItems.value.first().commentId) { deleted = true } }
        assertTrue(deleted)
        runBlocking { vm.onRefresh() }
        // One message fewer (6), with "Note 4" now the newest.
        assertEquals(6, vm.messageTabCount.intValue)
        assertEquals("Note 4", vm.messageItems.value.first().description)
    }

    @Test
    fun replyWithAFileAndUpdateAndClose() {
        StubSession.start("alex@example.com")
        val vm = TicketReplyViewModel()
        val events = Vm.events(vm.uiEvent)
        vm.uploadAttachment(FileUploadModel("log.txt", "txt", "9 B", 9, "text/plain", "E42 again".toByteArray()))
        // 30L shl 20 is 31,457,280 bytes (30 MB), over the 20 MB limit, so only log.txt is kept as
        // an attachment.
        vm.uploadAttachment(FileUploadModel("big.zip", "zip", "30 MB", 30L shl 20))
        assertEquals(listOf("log.txt"), vm.attachments.map { it.name })
        // A comment of only spaces is rejected. The attachment stays for the reply below.
        vm.updateTicketReply("  ", 1001)
        // Reply option 1 sends the comment and closes the ticket. Its success event carries status
        // id 5.
        vm.updateMenuItem(vm.replyOptions[1], "Still broken, closing for now", 1001)
        // Three events are expected: the file-size error, the empty-comment error and the closing
        // reply.
        Vm.until { events.size == 3 }
        assertEquals("File must not exceed 20 MB", (events[0] as TicketReplyEvent.TicketReplyErrorEvent).message)
        assertEquals("Comment is required.", (events[1] as TicketReplyEvent.TicketReplyErrorEvent).message)
        assertEquals(5, (events[2] as TicketReplyEvent.TicketReplySuccessEvent).statusId)

        val ticket = runBlocking { TicketBL().getTicketProperties(1001) }
        // The closed status is checked on the ticket itself, read back through TicketBL and parsed
        // from JSON.
        assertEquals(5, CustomJsonParser.parseJson<TicketDetailsResponse>(ticket.data.toString())!!.ticketDetails.ticketStatusId)
        val updates = runBlocking { TicketBL().getTicketUpdates(1001, 1) }
        val newest = CustomJsonParser.parseJson<TicketUpdatesResponse>(updates.data.toString())!!.ticketUpdates.first()
        assertEquals("Still broken, closing for now", newest.description)
        // The newest update holds both the reply text and the attachment kept from the first
        // upload.
        assertEquals(listOf("log.txt"), newest.attachments.map { it.name })
    }

    @Test
    fun failingRepliesRaiseErrorEvents() {
        StubSession.start("alex@example.com")
        val missing = TicketDetailsViewModel(9999).apply { loadInitialItems() }
        // An unknown ticket id sets isTicketDoesNotExists rather than emitting an event, so the
        // test waits on the flag.
        Vm.until { missing.isTicketDoesNotExists.value }

        // From here every call is made with a token that is not accepted, and each view model must
        // report the same message.
        AppConstants.authToken = "expired"
        val message = "Unknown or expired access token"
        val list = TicketListViewModel(Vm.app)
        val listEvents = Vm.events(list.uiEvent)
        list.loadTicketItems()
        Vm.until { listEvents.isNotEmpty() }
        // The list reports the error with code 400 while the others below use 401. Its state is
        // still the loaded one after the failure.
        assertEquals(TicketListEvent.TicketListErrorEvent(message, 400), listEvents.single())
        assertTrue(list.ticketLitUiState is TicketListState.TicketListLoadedState)

        val search = TicketSearchViewModel()
        val searchEvents = Vm.events(search.uiEvent)
        search.updateQuery(TextFieldValue("printer"))
        Vm.until { searchEvents.isNotEmpty() }
        assertEquals(TicketSearchEvent.TicketSearchErrorEvent(message, 401), searchEvents.single())

        val details = TicketDetailsViewModel(1001)
        val detailEvents = Vm.events(details.uiEvent)
        details.loadInitialItems()
        Vm.until { detailEvents.isNotEmpty() }
        assertEquals(TicketDetailsEvent.TicketDetailsErrorEvent(message, 401), detailEvents.single())

        val messages = TicketMessageListViewModel(1001).apply { loadInitialData() }
        // The message list shows the failure in its uiState rather than through an event.
        Vm.until { messages.uiState.value is TicketMessageListState.TicketMessageListErrorState }
        assertEquals(TicketMessageListState.TicketMessageListErrorState(message, 401), messages.uiState.value)

        val reply = TicketReplyViewModel()
        val replyEvents = Vm.events(reply.uiEvent)
        reply.updateTicketReply("Any news?", 1001)
        Vm.until { replyEvents.isNotEmpty() }
        assertEquals(TicketReplyEvent.TicketReplyErrorEvent(message, 401), replyEvents.single())
        // After the failed reply the page-loading flag must be back to false.
        assertFalse(reply.isPageLoading.value)
    }
}
