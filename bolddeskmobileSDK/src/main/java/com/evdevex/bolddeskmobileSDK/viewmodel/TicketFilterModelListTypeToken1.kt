/*
 * Subclasses TypeToken so Gson sees List<TicketFilterModel>, not a raw List.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.TicketFilterModel

class TicketFilterModelListTypeToken1 : TypeToken<List<TicketFilterModel>>()
