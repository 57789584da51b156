/*
 * Holds one brand's identity, status flags, logo link and its list of form mappings; every
 * property is nullable and defaults to null.
 */
package com.evdevex.bolddeskmobileSDK.models

data class BrandFormDependency(
    val orgBrandId: Int? = null,
    val brandId: Int? = null,
    val brandName: String? = null,
    val formMappingDetails: List<FormMappingDetail>? = null,
    val isDefault: Boolean? = null,
    val isDeactivated: Boolean? = null,
    val isCustomerPortalActive: Boolean? = null,
    val fieldOptionId: Int? = null,
    val logoLink: String? = null,
    val defaultTicketFormId: Int? = null

)
