package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

/**
 * Configuration to control Cc option visibility.
 *
 * @property isCcEnabled Include Cc.
 * @property isCCEnabledinEmail Allowed Cc in email.
 * @property isCCEnabledInCustomerPortal Allowed Cc in customer portal.
 * @property allowContactCreationFromEmail Allowed contact creating in email.
 * @property allowContactCreationFromCustomerPortal Allowed contact creating in customer portal.
 */
@Serializable
data class CcConfiguration(
    val isCcEnabled: Boolean,
    val isCCEnabledinEmail: Boolean,
    val isCCEnabledInCustomerPortal: Boolean,
    val allowContactCreationFromEmail: Boolean,
    val allowContactCreationFromCustomerPortal: Boolean,
)
