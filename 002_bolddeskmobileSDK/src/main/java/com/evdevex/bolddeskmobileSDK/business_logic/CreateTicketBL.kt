/*
 * Builds the ticket-creation requests for the widget API and returns each raw APIResponse to the
 * caller. Every method forms a relative path, sometimes with query flags, and passes it to
 * HttpClientService.makeApiCall. The object keeps no state between calls. Reads use GET, while
 * ticket creation and lookup searches send a body with POST.
 */
package com.evdevex.bolddeskmobileSDK.business_logic

import com.evdevex.bolddeskmobileSDK.enums.HttpMethod
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.services.HttpClientService

object CreateTicketBL {

    suspend fun getFormFields(ticketFormId: Int): APIResponse {
        return HttpClientService.makeApiCall(
            "widget/forms/?requiresCounts=true&isExcludeDefaultFields=true&isForCreateForm=true&ticketFormId=$ticketFormId",
            HttpMethod.GET
        )
    }


    suspend fun getDynamicFieldItems(
        apiName: String,
        searchText: String
    ): APIResponse {
        // An empty searchText drops the filter parameter, so all options are listed; for example
        // apiName "x" with "" requests
        // widget/field_options/collection/x/options/?requiresCounts=true.
        val requestString =
            if (searchText.isEmpty()) "widget/field_options/collection/$apiName/options/?requiresCounts=true"
            else "widget/field_options/collection/$apiName/options/?requiresCounts=true&filter=$searchText"

        return HttpClientService.makeApiCall(requestString, HttpMethod.GET)
    }

    suspend fun getPriorityItems(searchText: String): APIResponse {
        // Same rule as the dynamic field options: a filter is added only for non-empty searchText.
        val requestString =
            if (searchText.isEmpty()) "ticket_collections/priority/?requiresCounts=true"
            else "ticket_collections/priority/?requiresCounts=true&filter=$searchText"

        return HttpClientService.makeApiCall(requestString, HttpMethod.GET)
    }

    suspend fun getFieldDependencies(): APIResponse {
        return HttpClientService.makeApiCall(
            "widget/field_dependencies/config/?requiresCounts=true",
            HttpMethod.GET
        )
    }

    suspend fun createTicket(webFormId: String, body: Any): APIResponse {
        // The only call here that passes a fourth argument, true, after the body.
        return HttpClientService.makeApiCall(
            "webform/$webFormId/create_ticket",
            HttpMethod.POST,
            body,
            true
        )
    }

    suspend fun getBrandFormDependencies(): APIResponse {
        return HttpClientService.makeApiCall(
            "brand_form_dependency/config/?needToIncludeDeactivatedForms=true&needToIncludeInvisibleFormsInCustomerPortal=true",
            HttpMethod.GET
        )
    }

    suspend fun getLookUpFieldItems(
        apiName: String,
        payLoadCondition: Any
    ): APIResponse {
        // The lookup condition is sent as the POST body rather than as a query filter.
        val requestString = "fields/$apiName/look_up_field/collections"

        return HttpClientService.makeApiCall(
            requestString,
            HttpMethod.POST,
            payLoadCondition
        )
    }
}
