/*
 * Subclasses TypeToken so Gson keeps the List<TicketListModel> element type.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.TicketListModel

class TicketListModelListTypeToken1 : TypeToken<List<TicketListModel>>()
