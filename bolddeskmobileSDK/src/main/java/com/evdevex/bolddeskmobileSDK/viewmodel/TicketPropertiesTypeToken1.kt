/*
 * A Gson TypeToken subclass that keeps TicketDetailsProperties as a runtime type.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties

class TicketPropertiesTypeToken1 : TypeToken<TicketDetailsProperties>()
