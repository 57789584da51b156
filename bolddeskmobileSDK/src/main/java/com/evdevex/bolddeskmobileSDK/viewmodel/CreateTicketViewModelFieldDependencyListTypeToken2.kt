/*
 * Anonymous-style Gson subclass preserving List<FieldDependencyModel> as a full generic type for
 * deserialization.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel

class CreateTicketViewModelFieldDependencyListTypeToken2 : TypeToken<List<FieldDependencyModel>>()
