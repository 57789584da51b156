/*
 * Gson TypeToken subclass whose type carries KBCategoryModel for deserialization.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.KBCategoryModel

class KbCategoryListTypeToken1 :TypeToken<KBCategoryModel>()
