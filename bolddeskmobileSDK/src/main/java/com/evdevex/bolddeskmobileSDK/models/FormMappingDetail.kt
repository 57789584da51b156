package com.evdevex.bolddeskmobileSDK.models

/**
 * One ticket form of a brand, as brand_form_dependency/config lists it.
 */
data class FormMappingDetail(
    val formId: Int? = null,
    val labelForCustomerPortal: String? = null,
    val isEnabled: Boolean? = null,
    val isVisibleInCustomerPortal: Boolean? = null
)
