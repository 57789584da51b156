/*
 * Holds the TicketDetailsProperties type as a Gson TypeToken so it can be deserialized.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties

class TicketDetailsPropertiesTypeToken1 : TypeToken<TicketDetailsProperties>()
