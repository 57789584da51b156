/*
 * Gson TypeToken for PopularArticleModel; its type parses popular-article responses in
 * KnowledgeBaseViewModel.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.PopularArticleModel

class PopularArticleListTypeToken2 :TypeToken<PopularArticleModel>()
