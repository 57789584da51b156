/*
 * Groups the values a chat session is set up with; every field except the first three defaults to
 * null.
 */
package com.evdevex.bolddeskmobileSDK.models

class ChatConfiguration(
    val isFromChatSDK: Boolean,
    val appKey: String,
    val brandURL: String,
    val email: String? = null,
    val name: String? = null,
    val phoneNo: String? = null,
    val offlineSettings: OfflineSettings? = null,
    val generalSettings: GeneralSettingsForChat? = null,
    val headerTitle: String? = null,
    val workflowDetails: MutableMap<String, String>? = null,
    val conversationId: String? = null
)
