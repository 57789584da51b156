/*
 * Gson TypeToken subclass whose type carries PopularArticleModel for deserialization.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.PopularArticleModel

class PopularArticleListTypeToken1 :TypeToken<PopularArticleModel>()
