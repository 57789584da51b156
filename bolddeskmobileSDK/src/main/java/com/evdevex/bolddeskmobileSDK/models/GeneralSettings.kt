/*
 * Holds a fixed set of flags, text values, numeric ids and two nested objects as one immutable
 * value that kotlinx.serialization can encode and decode.
 */
package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

/**
 * The generated serializer treats every property as required, because none is nullable or has a
 * default, so decoding fails when any key is missing; ClosedTicketStatusConfig and CcConfiguration
 * must have serializers of their own.
 */
@Serializable
data class GeneralSettings(
    val allowedFileExtensions: String,
    val includePoweredBy: Boolean,
    val uploadFileSize: Long,
    val isMultiLanguageEnabled: Boolean,
    val customerPortalEnabledLanguages: String,
    val allowUnauthenticatedUserToCreateTicket: Boolean,
    val restrictCcUsersFromUpdatingTicket: Boolean,
    val restrictClosingTicketViaCustomerPortal: Boolean,
    val restrictUpdatingTicketTitleAndDeletingMessagesOrFilesInCustomerPortal: Boolean,
    val dateFormatId: Int,
    val ianaTimeZoneName: String,
    val timeFormatId: Int,
    val timeFormat: String,
    val timeZoneId: Int,
    val timeZoneName: String,
    val timeZoneOffset: String,
    val timeZoneShortCode: String,
    val utcTimeZoneName: String,
    val closedTicketStatusConfig: ClosedTicketStatusConfig,
    val isMultipleTicketFormEnabled: Boolean,
    val isMyOrganizationViewDisabledInCustomerPortal: Boolean,
    val multipleContactGroup: Boolean,
    val ccConfiguration: CcConfiguration
)
