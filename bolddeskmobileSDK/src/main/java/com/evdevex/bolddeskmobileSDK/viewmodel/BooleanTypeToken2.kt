/*
 * An anonymous Gson TypeToken subclass that keeps Boolean available at runtime.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken

class BooleanTypeToken2 : TypeToken<Boolean>()
