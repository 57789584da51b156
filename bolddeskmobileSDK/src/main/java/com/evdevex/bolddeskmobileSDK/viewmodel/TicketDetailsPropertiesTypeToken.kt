/*
 * Subclassing TypeToken keeps the full TicketDetailsProperties type so Gson can read it at
 * runtime.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties

class TicketDetailsPropertiesTypeToken : TypeToken<TicketDetailsProperties>()
