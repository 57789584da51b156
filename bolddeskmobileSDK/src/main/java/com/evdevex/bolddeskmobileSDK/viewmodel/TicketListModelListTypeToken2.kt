/*
 * A Gson TypeToken carrying List<TicketListModel> with its element type intact.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.TicketListModel

class TicketListModelListTypeToken2 : TypeToken<List<TicketListModel>>()
