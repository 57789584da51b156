/*
 * A TypeToken subclass naming List<TicketListModel> for Gson at runtime.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.TicketListModel

class TicketListModelListTypeToken6 : TypeToken<List<TicketListModel>>()
