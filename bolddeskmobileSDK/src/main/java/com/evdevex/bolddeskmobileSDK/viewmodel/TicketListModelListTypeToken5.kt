/*
 * Preserves the List<TicketListModel> generic type at runtime for Gson.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.TicketListModel

class TicketListModelListTypeToken5 : TypeToken<List<TicketListModel>>()
