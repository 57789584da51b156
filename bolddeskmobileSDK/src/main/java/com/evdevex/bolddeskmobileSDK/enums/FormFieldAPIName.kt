/*
 * Pairs each form field constant with a fixed string in value; for several constants, such as
 * requester and email, that string differs from the constant's name.
 */
package com.evdevex.bolddeskmobileSDK.enums

/**
 * Enum Class to represent form field API name.
 */
enum class FormFieldAPIName(val value: String) {
    requester("requesterId"),
    email("emailAddress"),
    subject("subject"),
    description("description"),
    assignee("assignee"),
    tag("tag"),
    watchersUserId("watchersUserId"),
    priority("priorityId"),
    category("categoryId"),
    type("typeId"),
    group("groupId"),
    agent("agentId"),
    resolutionDue("resolutionDue"),
    responseDue("responseDue"),
    visibility("visibility"),
    cc("cc"),
    isVisibleInCustomerPortal("isVisibleInCustomerPortal"),
    brand("brandId"),
    status("statusId"),
    /**
     * The constant form carries ticketFormId, so form.name and form.value never match.
     */
    form("ticketFormId"),
    phoneNumber("phoneNumber"),
    approval("approvalRequests"),
}
