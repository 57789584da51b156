/*
 * Builds a relative endpoint path for each ticket operation and passes it, with an HTTP method and
 * any body or files, to HttpClientService.makeApiCall, returning that call's APIResponse
 * unchanged. The class keeps no state, so its suspend methods can be called in any order from a
 * coroutine. Only free-text search and filter values are run through URLEncoder. Ids, page numbers
 * and the view name are placed into the path or query as they are.
 */
package com.evdevex.bolddeskmobileSDK.business_logic

import com.evdevex.bolddeskmobileSDK.enums.HttpMethod
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import com.evdevex.bolddeskmobileSDK.services.HttpClientService
import java.net.URLEncoder

/**
 * Business_logic - Ticket
 * This class represents  ticket interaction.
 */
class TicketBL {

    /**
     * Requests one page of tickets with counts. A null filterQuery leaves statusIdList empty, and
     * Fields always asks for subject, createdOn, statusId and requesterId (%2C is an encoded
     * comma). For example, page=2 with the defaults gives page=2&perPage=12.
     */
    suspend fun getTicketListProperties(
        page: Int = 1,
        perPage: Int = 12,
        filterQuery: String? = null,
        view: String = ""
    ): APIResponse {
        val endPointURL =
            "support/tickets/list/?requiresCounts=true&view=${view}&page=${page}&perPage=${perPage}&statusIdList=${filterQuery ?: ""}&Fields=subject%2CcreatedOn%2CstatusId%2CrequesterId";
        val method = HttpMethod.GET
        return HttpClientService.makeApiCall(endPointURL, method);
    }

    /**
     * The query is form-encoded as UTF-8, so "printer jam" is sent as search=printer+jam. Without
     * encoding, an '&' in the text would split the query string.
     */
    suspend fun getSearchedTickets(query: String, page: Int = 1, perPage: Int = 25): APIResponse {
        val endPointURL =
            "support/tickets/fetchList/?search=${URLEncoder.encode(query, "UTF-8")}&page=${page}&perPage=${perPage}";
        val method = HttpMethod.GET
        return HttpClientService.makeApiCall(endPointURL, method);
    }

    suspend fun getFilterItems(query: String): APIResponse {
        val endPointURL =
            "ticket_collections/statuses/?requiresCounts=true";

        // An empty query keeps the base URL. Otherwise a filter parameter is added with '&', which
        // is correct because the base already contains '?'.
        val endPointUrl = if (query.isEmpty()) {
            endPointURL
        } else {
            "$endPointURL&filter=${URLEncoder.encode(query, "UTF-8")}"
        }

        val method = HttpMethod.GET
        return HttpClientService.makeApiCall(endPointUrl, method);


    }

    suspend fun getTicketDetailsProperties(ticketId: Int): APIResponse {
        val endPointURL =
            "support/tickets/$ticketId/ticketproperties";

        val method = HttpMethod.GET
        return HttpClientService.makeApiCall(endPointURL, method);
    }

    suspend fun getTicketDetailsFormFields(ticketFormId: Int): APIResponse {
        // A ticketFormId of 0 leaves out the ticketFormId parameter, so the request asks for forms
        // without naming a specific form.
        val endPointUrl: String = if (ticketFormId != 0) {
            "forms/?requiresCounts=true&isExcludeDefaultFields=true&ticketFormId=$ticketFormId"
        } else {
            "forms/?requiresCounts=true&isExcludeDefaultFields=true"
        }

        val method = HttpMethod.GET
        return HttpClientService.makeApiCall(endPointUrl, method);
    }

    /**
     * The body is forwarded as-is. This method does not check its shape.
     */
    suspend fun updateTicket(ticketId: Int, body: Any): APIResponse {
        val endPointURL =
            "support/tickets/$ticketId/updatefield";

        val method = HttpMethod.POST
        return HttpClientService.makeApiCall(endPointURL, method, body);
    }

    suspend fun closeTicket(ticketId: Int): APIResponse {
        val endPointURL =
            "support/tickets/$ticketId/close_ticket";

        val method = HttpMethod.POST
        // Sends an empty string as the body argument, because this POST carries no fields of its
        // own.
        return HttpClientService.makeApiCall(endPointURL, method, "");
    }

    /**
     * Builds the same DELETE path as deleteTicketUpdates, so both methods send identical requests.
     */
    suspend fun deleteTicketDescription(ticketId: Int, updateID: Int): APIResponse {
        val endPointURL =
            "support/tickets/$ticketId/updates/$updateID";

        val method = HttpMethod.DELETE
        return HttpClientService.makeApiCall(endPointURL, method);
    }

    suspend fun deleteTicketAttachment(ticketId: Int, attachmentId: Int): APIResponse {
        val endPointUrl: String =
            "support/tickets/$ticketId/attachments/$attachmentId";

        val method = HttpMethod.DELETE
        return HttpClientService.makeApiCall(endPointUrl, method);
    }

    suspend fun getTicketProperties(ticketId: Int): APIResponse {
        val endPointUrl: String = "support/tickets/$ticketId";

        val method = HttpMethod.GET
        return HttpClientService.makeApiCall(endPointUrl, method);
    }

    suspend fun updateTicketSubject(ticketId: Int, subject: String): APIResponse {
        // Nests the subject under "fields", giving a structure of fields → subject → the new text.
        val body = mapOf("fields" to (mapOf("subject" to subject)))
        val endPointUrl: String = "support/tickets/$ticketId/updatesubject";

        val method = HttpMethod.POST
        return HttpClientService.makeApiCall(endPointUrl, method, body);
    }

    suspend fun getTicketUpdates(ticketId: Int, page: Int): APIResponse {
        // Updates come newest first (createdOn desc) with a fixed page size of 5. The page value
        // is inserted unchecked.
        val endPointUrl: String =
            "support/tickets/$ticketId/updates/?requiresCounts=true&orderby=createdOn%20desc&page=$page&perPage=5";

        val method = HttpMethod.GET
        return HttpClientService.makeApiCall(endPointUrl, method);
    }

    suspend fun deleteTicketUpdates(ticketId: Int, updateId: Int): APIResponse {
        val endPointUrl: String =
            "support/tickets/$ticketId/updates/$updateId";

        val method = HttpMethod.DELETE
        return HttpClientService.makeApiCall(endPointUrl, method);
    }

    suspend fun updateTicketReply(
        ticketId: Int,
        body: Any,
        fileDetails: List<FileUploadModel>
    ): APIResponse {
        val endPointUrl: String =
            "support/tickets/$ticketId/updates";

        // Uses the MULTIPART method, and the files are passed by the named argument filesToUpload
        // so they travel alongside the body.
        val method = HttpMethod.MULTIPART
        return HttpClientService.makeApiCall(endPointUrl, method, body, filesToUpload = fileDetails);
    }
}
