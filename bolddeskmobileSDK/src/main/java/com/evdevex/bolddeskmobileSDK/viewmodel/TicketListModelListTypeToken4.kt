/*
 * Extends TypeToken so List<TicketListModel> stays fully typed for Gson.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.TicketListModel

class TicketListModelListTypeToken4 : TypeToken<List<TicketListModel>>()
