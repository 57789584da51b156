/*
 * Subclasses Gson's TypeToken so the Boolean type survives type erasure.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken

class BooleanTypeToken1 : TypeToken<Boolean>()
