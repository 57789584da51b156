/*
 * Builds endpoint paths for the ticket support API and hands each to
 * HttpClientService.makeApiCall, returning its APIResponse. Methods keep no state, so calls need
 * no order; reads use GET and changes use POST.
 */
package com.evdevex.bolddeskmobileSDK.business_logic

import com.evdevex.bolddeskmobileSDK.enums.HttpMethod
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.services.HttpClientService
import java.net.URLEncoder

class TicketBL {
    suspend fun getTicketListProperties(
        page: Int = 1,
        perPage: Int = 12,
        filterQuery: String? = null,
    ): APIResponse {
        // %2C is a percent-encoded comma, so Fields asks for only subject, createdOn, statusId and
        // requesterId. For example, page 2 and perPage 12 give page=2&perPage=12.
        val endPointURL =
            "support/tickets/list/?requiresCounts=true&view=my-tickets&page=$page&perPage=$perPage${filterQuery?.let { "&statusIdList=$it" } ?: ""}&Fields=subject%2CcreatedOn%2CstatusId%2CrequesterId"
        return HttpClientService.makeApiCall(endPointURL, HttpMethod.GET)
    }

    suspend fun getSearchedTickets(query: String, page: Int = 1, perPage: Int = 10): APIResponse {
        val endPointUrl =
            "support/tickets/fetchList/?search=${URLEncoder.encode(query, "UTF-8")}&page=$page&perPage=$perPage"
        return HttpClientService.makeApiCall(endPointUrl, HttpMethod.GET)
    }

    suspend fun getFilterItems(query: String): APIResponse {
        // An empty query drops the filter parameter, so all statuses are fetched with counts.
        val endPointUrl = if (query.isEmpty()) {
            "ticket_collections/statuses/?requiresCounts=true"
        } else {
            "ticket_collections/statuses/?requiresCounts=true&filter=$query"
        }
        return HttpClientService.makeApiCall(endPointUrl, HttpMethod.GET)
    }

    suspend fun getTicketDetailsProperties(ticketId: Int): APIResponse {
        val endPointUrl = "support/tickets/${ticketId}/ticketproperties/?requiresCounts=true"
        return HttpClientService.makeApiCall(endPointUrl, HttpMethod.GET)
    }

    suspend fun getTicketDetailsFormFields(ticketFormId: Int): APIResponse {
        // A form id of 0 means no specific form, so ticketFormId is left out and the default form
        // set is requested.
        val endPointUrl = if (ticketFormId != 0) {
            "forms/?requiresCounts=true&isExcludeDefaultFields=true&ticketFormId=$ticketFormId"
        } else {
            "forms/?requiresCounts=true&isExcludeDefaultFields=true"
        }
        return HttpClientService.makeApiCall(endPointUrl, HttpMethod.GET)
    }

    suspend fun updateTicket(ticketId: Int, body: Any): APIResponse {
        val endPointUrl = "support/tickets/${ticketId}/updatefield"
        // body goes to makeApiCall unchanged, which handles its encoding.
        return HttpClientService.makeApiCall(endPointUrl, HttpMethod.POST, body)
    }

    suspend fun closeTicket(ticketId: Int): APIResponse {
        val endPointUrl = "support/tickets/${ticketId}/close_ticket"
        // The ticket id in the path identifies the ticket, and an empty string is sent as the POST
        // body.
        return HttpClientService.makeApiCall(endPointUrl, HttpMethod.POST, "")
    }

    suspend fun getTicketProperties(ticketId: Int): APIResponse {
        val endPointUrl = "support/tickets/${ticketId}"
        return HttpClientService.makeApiCall(endPointUrl, HttpMethod.GET)
    }

    suspend fun updateTicketSubject(ticketId: Int, subject: String): APIResponse {
        val endPointUrl = "support/tickets/${ticketId}/updatesubject"
        return HttpClientService.makeApiCall(endPointUrl, HttpMethod.POST, mapOf("fields" to mapOf("subject" to subject)))
    }
}
