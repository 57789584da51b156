package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage

// Type tokens for TicketListViewModel to avoid generic type erasure
class ExceptionMessageTypeToken1 : TypeToken<ExceptionMessage>()
