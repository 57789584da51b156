/*
 * Exercises TicketBL as a signed-in requester: listing, filtering and search, details and form
 * fields, replies with attachments and their deletion, field and subject updates, closing, and
 * error replies. StubSession.start runs before each test, and details is the shared shortcut that
 * fetches and decodes a ticket's details. Several calls change ticket 1001, and later steps in the
 * same test read those changes back.
 */
package com.evdevex.bolddeskmobileSDK.business_logic

import com.evdevex.bolddeskmobileSDK.StubSession
import com.evdevex.bolddeskmobileSDK.StubSession.parse
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.SuccessApiResponse
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsResponse
import com.evdevex.bolddeskmobileSDK.models.TicketFilterModel
import com.evdevex.bolddeskmobileSDK.models.TicketListModel
import com.evdevex.bolddeskmobileSDK.models.TicketUpdateAPIResponse
import com.evdevex.bolddeskmobileSDK.models.TicketUpdatesResponse
import com.evdevex.bolddeskmobileSDK.models.getErrorMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The ticket jobs as the ticket view models call TicketBL, signed in as the requester of 1001. */
@RunWith(RobolectricTestRunner::class)
class TicketBLTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own TicketBL.
     */
    private val bl = TicketBL()

    @Before
    fun signIn() = StubSession.start()

    private suspend fun details(id: Int) = bl.getTicketProperties(id).parse<TicketDetailsResponse>().ticketDetails

    @Test
    fun listsPagesAndFiltersByStatus() = runBlocking {
        // The my-tickets view holds only the signed-in requester's 1001; with no view, all three
        // tickets come back.
        val mine = bl.getTicketListProperties(view = "my-tickets").parse<List<TicketListModel>>("result")
        assertEquals(listOf(1001), mine.map { it.ticketId })
        val all = bl.getTicketListProperties().parse<List<TicketListModel>>("result")
        assertEquals(listOf(1002, 1001, 1003), all.map { it.ticketId })
        // Status filters are looked up by text, and the found filter's id is what
        // getTicketListProperties takes as filterQuery.
        val inProgress = bl.getFilterItems("in prog").parse<List<TicketFilterModel>>("result").single()
        val filtered = bl.getTicketListProperties(filterQuery = inProgress.id).parse<List<TicketListModel>>("result")
        assertEquals(listOf(1002), filtered.map { it.ticketId })
        // perPage caps the page size, here to one ticket.
        val home = bl.getTicketListProperties(perPage = 1).parse<List<TicketListModel>>("result")
        assertEquals(1, home.size)
    }

    @Test
    fun searchSendsTheWholeText() = runBlocking {
        // The leading # stays in the query, and the number still matches ticket 1002.
        val byNumber = bl.getSearchedTickets("#1002").parse<List<TicketListModel>>("searchResult")
        assertEquals(listOf(1002), byNumber.map { it.ticketId })
        val byWords = bl.getSearchedTickets("wrong address").parse<List<TicketListModel>>("searchResult")
        assertEquals("Invoice shows the wrong address", byWords.single().title)
    }

    @Test
    fun detailsPropertiesAndFormFields() = runBlocking {
        val t = details(1001)
        assertEquals("Printer does not print", t.title)
        assertEquals("error-log.txt", t.attachments.single().name)
        val props = bl.getTicketDetailsProperties(1001).parse<TicketDetailsProperties>("result")
        assertEquals("High", props.priorityId?.name)
        val fields = bl.getTicketDetailsFormFields(1).parse<List<FormFieldModel>>("result")
        // Whether a field is required is read per portal; cf_order_number is required in the
        // customer portal.
        assertTrue(fields.any { it.apiName == "cf_order_number" && it.isRequiredInCustomerPortal == true })
    }

    @Test
    fun repliesWithAFileThenDeletesIt() = runBlocking {
        // The count is taken before the reply, so the checks below are relative rather than fixed.
        val before = bl.getTicketUpdates(1001, 1).parse<TicketUpdatesResponse>()
        val file = FileUploadModel("note.txt", "txt", "5 B", 5, "text/plain", "hello".toByteArray())
        // Reply fields go as a map of strings, with FileSharingAttachment and TicketStatusId left
        // empty; the file travels separately as an upload.
        val sent = bl.updateTicketReply(1001, mapOf("Description" to "Still broken", "IsClosed" to "false",
            "FileSharingAttachment" to "", "TicketStatusId" to "", "UpdatedBy" to "0"), listOf(file))
        assertEquals(201, sent.statusCode)
        assertEquals("Reply added", sent.parse<TicketUpdateAPIResponse>().result)
        val after = bl.getTicketUpdates(1001, 1).parse<TicketUpdatesResponse>()
        assertEquals(before.totalListCount + 1, after.totalListCount)
        // The newest update comes first, so first is the reply just sent.
        val mine = after.ticketUpdates.first()
        assertEquals("Still broken", mine.description)
        assertEquals("note.txt", mine.attachments.single().name)

        // The attachment, then the update, then the description are deleted, each answering 202;
        // every delete uses an id read back from the server.
        assertEquals(202, bl.deleteTicketAttachment(1001, mine.attachments.single().id).statusCode)
        assertTrue(bl.getTicketUpdates(1001, 1).parse<TicketUpdatesResponse>().ticketUpdates.first().attachments.isEmpty())
        assertEquals(202, bl.deleteTicketUpdates(1001, mine.commentId).statusCode)
        // Removing the reply brings the count back to its starting value.
        assertEquals(before.totalListCount, bl.getTicketUpdates(1001, 1).parse<TicketUpdatesResponse>().totalListCount)
        assertEquals(202, bl.deleteTicketDescription(1001, details(1001).commentId).statusCode)
        // A deleted description reads back as an empty string, not null.
        assertEquals("", details(1001).description)
    }

    @Test
    fun updatesFieldsSubjectAndCloses() = runBlocking {
        // Field updates nest under a fields map along with the ticket form id; priority 1 reads
        // back as Low, where 3 was High.
        val updated = bl.updateTicket(1001, mapOf("fields" to mapOf("priorityId" to 1, "ticketFormId" to "1")))
        assertTrue(updated.isSuccess)
        assertEquals("Low", bl.getTicketDetailsProperties(1001).parse<TicketDetailsProperties>("result").priorityId?.name)

        val renamed = bl.updateTicketSubject(1001, "Printer prints blank pages")
        assertEquals("Title updated", renamed.parse<SuccessApiResponse>().message)
        assertEquals("Printer prints blank pages", details(1001).title)

        // Closing sets the ticket's status id to 5.
        assertTrue(bl.closeTicket(1001).isSuccess)
        assertEquals(5, details(1001).ticketStatusId)
    }

    @Test
    fun errorRepliesCarryTheirCodeAndMessage() = runBlocking {
        // An unknown ticket id answers 417, and isSuccess is false.
        val missing = bl.getTicketProperties(9999)
        assertFalse(missing.isSuccess)
        assertEquals(417, missing.statusCode)

        val required = bl.updateTicket(1001, mapOf("fields" to mapOf("cf_order_number" to "")))
        assertEquals(400, required.statusCode)
        assertEquals("Order number is required", required.parse<ExceptionMessage>().getErrorMessage())
        assertEquals("Order number is required", required.parse<ExceptionMessage>().getErrorMessage(returnMessage = true))
    }
}
