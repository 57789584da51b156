/*
 * Captures List<FieldDependencyModel> as a runtime type so Gson can parse JSON despite erasure.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel

class CreateTicketViewModelFieldDependencyListTypeToken1 : TypeToken<List<FieldDependencyModel>>()
