/*
 * Holds one ticket's detail values: requester, category, type, status with its colours, dates,
 * custom fields, agent and group labels, brand, contact group, form and survey details. Only
 * customFormFieldsList is a var, so it alone can be reassigned after construction.
 */
package com.evdevex.bolddeskmobileSDK.models

/**
 * Every parameter except group defaults to null, so callers must pass group, which may itself be
 * null, and may omit the rest.
 */
data class TicketDetailsProperties(
    val ticketId: Int? = null,
    val requester: Requester? = null,
    val categoryId: BasicFieldModel? = null,
    val typeId: BasicFieldModel? = null,
    val cc: List<CCUser>? = null,
    val status: String? = null,
    val statusTextColor: String? = null,
    val statusBackgroundColor: String? = null,
    val createdOn: String? = null,
    val lastActivity: String? = null,
    val closedOn: String? = null,
    val customFieldObject: String? = null,
    val customFields: Map<String, Any>? = null,
    val agent: String? = null,
    val group: String?,
    val priorityId: BasicFieldModel? = null,
    val labelForAgent: String? = null,
    val labelForGroup: String? = null,
    val brandOptionId: Int? = null,
    val contactGroup: TicketContactGroup? = null,
    val ticketStatusId: Int? = null,
    val resolutionDue: String? = null,
    val ticketFormDetails: BasicFieldModel? = null,
    val statusOptionId: Int? = null,
    val csatSurveyDetails: CsatSurveyDetails? = null,
    var customFormFieldsList: List<CustomFields>? = null,
)
