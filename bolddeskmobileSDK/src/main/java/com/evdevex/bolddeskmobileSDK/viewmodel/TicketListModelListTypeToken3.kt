package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.TicketListModel

// Type tokens for TicketListViewModel to avoid generic type erasure
class TicketListModelListTypeToken3 : TypeToken<List<TicketListModel>>()
