/*
 * Builds the request paths for ticket creation and its form lookups, and passes each one to
 * HttpClientService.makeApiCall, returning that APIResponse unchanged. Lookups go out as GET, or
 * as POST for lookup fields. Ticket creation goes out as MULTIPART with a body map and a file
 * list. The object keeps no state of its own. Only the simple-form create reads BoldDeskSDK's chat
 * settings, which change its path, base URL and body.
 */
package com.evdevex.bolddeskmobileSDK.business_logic

import com.evdevex.bolddeskmobileSDK.BoldDeskSDK
import com.evdevex.bolddeskmobileSDK.enums.HttpMethod
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import com.evdevex.bolddeskmobileSDK.services.HttpClientService
import java.net.URLEncoder

internal object CreateTicketBL {
    /**
     * Return the Form field data
     */
    suspend fun getFormFields(ticketFormId: Int): APIResponse {
        // A ticketFormId of 0 means no specific form, so the form filters are dropped and counts
        // are requested instead. For example, an id of 5 ends the query with "ticketFormId=5".
        val url = if (ticketFormId != 0) {
            "forms?" +
                    "isExcludeDefaultFields=true&" +
                    "includeInActiveFields=false&" +
                    "isForCreateForm=true&" +
                    "ticketFormId=$ticketFormId"
        } else {
            "forms/?" +
                    "requiresCounts=true&" +
                    "isExcludeDefaultFields=true"
        }
        return HttpClientService.makeApiCall(url, HttpMethod.GET)
    }

    /**
     * Return the Dynamic Field items
     */
    suspend fun getDynamicFieldItems(apiName: String, searchText: String): APIResponse {
        // Empty search text leaves out the Filter parameter. Other text is URL-encoded as UTF-8 so
        // characters such as spaces or "&" can't split the query. For example, "a b" is sent as
        // "a+b".
        val url = if (searchText.isEmpty()) {
            "fields/collection/$apiName/options?" +
                    "RequiresCounts=true"
        } else {
            "fields/collection/$apiName/options?" +
                    "RequiresCounts=true&" +
                    "Filter=${URLEncoder.encode(searchText, "UTF-8")}"
        }
        return HttpClientService.makeApiCall(url, HttpMethod.GET)
    }

    /**
     * Return the Priority items
     */
    suspend fun getPriorityItems(searchText: String): APIResponse {
        // Uses the same optional, encoded Filter rule as the dynamic field lookup.
        val url = if (searchText.isEmpty()) {
            "ticket_collections/priority?" +
                    "RequiresCounts=true"
        } else {
            "ticket_collections/priority?" +
                    "RequiresCounts=true&" +
                    "Filter=${URLEncoder.encode(searchText, "UTF-8")}"
        }
        return HttpClientService.makeApiCall(url, HttpMethod.GET)
    }

    /**
     * Return the Field dependency details
     */
    suspend fun getFieldDependencies(): APIResponse {
        val url = "field_dependencies/config?" +
                "isReadOnlyRequired=true"
        return HttpClientService.makeApiCall(url, HttpMethod.GET)
    }

    /**
     * Create the ticket
     */
    suspend fun createTicket(body: Map<String, Any?>, fileDetails: List<FileUploadModel>): APIResponse {
        // The body map and files are sent unchanged as one multipart request.
        return HttpClientService.makeApiCall(
            "support/tickets/create",
            HttpMethod.MULTIPART,
            body,
            filesToUpload = fileDetails
        )
    }

    /**
     * Return the Brand Form dependency details
     */
    suspend fun getBrandFormDependencies(): APIResponse {
        val url = "brand_form_dependency/config?" +
                "needToIncludeDeactivatedForms=false&" +
                "needToIncludeInvisibleFormsInCustomerPortal=false"
        return HttpClientService.makeApiCall(url, HttpMethod.GET)
    }

    /**
     * Return the Look up field items
     */
    suspend fun getLookUpFieldItems(apiName: String, payLoadCondition: Any): APIResponse {
        val url = "fields/$apiName/look_up_field/collections"
        // The condition object is sent unchanged as the POST body.
        return HttpClientService.makeApiCall(url, HttpMethod.POST, payLoadCondition)
    }

    /**
     * Create the ticket without login
     */
    suspend fun createTicketWithoutLogin(body: Map<String, Any?>, fileDetails: List<FileUploadModel>): APIResponse {
        return HttpClientService.makeApiCall(
            "support/tickets/create_without_login",
            HttpMethod.MULTIPART,
            body,
            filesToUpload = fileDetails
        )
    }

    /**
     * Create the ticket with simple form
     */
    suspend fun createTicketSimpleForm(body: Map<String, Any?>, fileDetails: List<FileUploadModel>): APIResponse {
        var url = "support/tickets/create_ticket_simple_form"
        var brandUrl: String? = null
        // Works on a copy, so adding the chat fields below never changes the caller's map.
        val data: MutableMap<String, Any?> = body.toMutableMap()
        if (BoldDeskSDK.isFromChatSDK) {
            // On the chat path, the request goes to the app key's create_ticket path under the
            // brand URL. A missing app key leaves just "/create_ticket".
            url = "${BoldDeskSDK.chatData?.appKey ?: ""}/create_ticket"
            brandUrl = "${BoldDeskSDK.chatData?.brandURL}/sdk-api/v1.0/"

            // Each chat value is added only when it is non-null, so absent values never overwrite
            // the same keys in the body.
            BoldDeskSDK.chatData?.workflowDetails?.let { it1 -> data["workflowDetails"] = it1 }
            BoldDeskSDK.chatData?.conversationId?.let { it1 -> data["conversationId"] = it1 }
        }
        // Outside the chat path, brandUrl stays null, so null is what gets passed as
        // optionalBaseUrl.
        return HttpClientService.makeApiCall(
            url,
            HttpMethod.MULTIPART,
            data,
            optionalBaseUrl = brandUrl,
            filesToUpload = fileDetails
        )
    }
}
