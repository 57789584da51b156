/*
 * Gson TypeToken for KBCategoryModel; its type parses category responses in
 * KnowledgeBaseViewModel.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.KBCategoryModel

class KbCategoryListTypeToken2 :TypeToken<KBCategoryModel>()
