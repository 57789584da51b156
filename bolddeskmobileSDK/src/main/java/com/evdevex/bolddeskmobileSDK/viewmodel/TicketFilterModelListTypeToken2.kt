/*
 * Keeps the full List<TicketFilterModel> type for Gson despite JVM type erasure.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.TicketFilterModel

class TicketFilterModelListTypeToken2 : TypeToken<List<TicketFilterModel>>()
