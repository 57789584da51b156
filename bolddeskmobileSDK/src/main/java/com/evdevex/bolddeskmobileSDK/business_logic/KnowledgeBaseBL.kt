/*
 * Builds knowledge-base REST endpoints and sends each one through HttpClientService.makeApiCall,
 * returning its APIResponse as is. The list, search and category calls use fixed first-page query
 * strings. Article view and feedback check BoldDeskSDK.isFromChatSDK. In chat mode they build a
 * base URL and path from BoldDeskSDK.chatData; otherwise they use the kb/ path with a null base
 * URL.
 */
package com.evdevex.bolddeskmobileSDK.business_logic

import com.evdevex.bolddeskmobileSDK.BoldDeskSDK
import com.evdevex.bolddeskmobileSDK.enums.HttpMethod
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.services.HttpClientService
import java.net.URLEncoder

internal object KnowledgeBaseBL {

    suspend fun getKBCategoryList() : APIResponse {
        return HttpClientService.makeApiCall("kb/categories?Page=1&PerPage=100&RequiresCounts=true", HttpMethod.GET)
    }

    suspend fun getPopularArticleList() : APIResponse {
        return HttpClientService.makeApiCall("kb/popular_articles?Page=1&PerPage=20&RequiresCounts=true", HttpMethod.GET)
    }

    /**
     * The same id is sent as sectionId when isFromSection is true, and as categoryId otherwise.
     * Pages are numbered from one, with 10 articles per page.
     */
    suspend fun getArticlesList(id: Int, isFromSection: Boolean = false, page: Int = 1) : APIResponse {
        val endPoint: String = if (isFromSection) {
            "kb/section_article/list?sectionId=$id&Page=$page&PerPage=10&RequiresCounts=true"
        }
        else {
            "kb/section_article/list?categoryId=$id&Page=$page&PerPage=10&RequiresCounts=true"
        }

        return HttpClientService.makeApiCall(endPoint, HttpMethod.GET)
    }

    /**
     * An empty searchText leaves out the Filter parameter; any other text is form-encoded as its
     * value.
     */
    suspend fun getCategoryCollections(searchText: String) : APIResponse {
        val url = if (searchText.isEmpty()) {
            "kb/categories/collection?Page=1&PerPage=100&RequiresCounts=true"
        }
        else {
            "kb/categories/collection?Page=1&PerPage=100&RequiresCounts=true&Filter=${URLEncoder.encode(searchText, "UTF-8")}"
        }
        return HttpClientService.makeApiCall(url, HttpMethod.GET)
    }

    suspend fun searchArticle(searchText: String, categoryId: Int?) : APIResponse {
        var endPoint = ""
        // The text goes into the path rather than the query, so form-encoding's "+" for spaces
        // becomes "%20". For example, "reset password" becomes "reset%20password".
        val text = URLEncoder.encode(searchText, "UTF-8").replace("+", "%20")
        // A null categoryId and a zero categoryId both fall through to the run branch, so neither
        // limits the search to a category.
        categoryId?.takeIf { it != 0 }?.also {
            endPoint = "kb/search/$text?Page=1&PerPage=100&RequiresCounts=true&categoryIds=$it"
        } ?: run {
            endPoint = "kb/search/$text?Page=1&PerPage=100&RequiresCounts=true"
        }

        return HttpClientService.makeApiCall(endPoint, HttpMethod.GET)
    }

    suspend fun getArticleView(articleId: Int, articleName: String) : APIResponse {
        var endPoint: String
        var baseUrl: String? = null

        // Chat widget requests go through the brand's SDK API with the app key in the path
        if (BoldDeskSDK.isFromChatSDK) {
            baseUrl = BoldDeskSDK.chatData?.brandURL + "/sdk-api/v1.0/"
            val key = BoldDeskSDK.chatData?.appKey ?: ""
            val id = articleId
            // The culture parameter falls back to en-US when the chat general settings carry no
            // language code.
            val languageCode = BoldDeskSDK.chatData?.generalSettings?.languageCode ?: "en-US"
            endPoint = "$key/article/$id?culture=$languageCode&isChatWidgetRequest=true"
        }
        else {
            // articleName is placed into the path as given, without encoding.
            endPoint = "kb/article/$articleId/$articleName?isInternalRefresh=false&canRedirectUrl=true"
        }
        return HttpClientService.makeApiCall(endPoint, HttpMethod.GET, optionalBaseUrl = baseUrl)
    }

    suspend fun articleSatisFactionFeedBack(articleId: Int, payLoad: Any) : APIResponse {
        // In chat mode, isChatWidgetRequest=true is written into a map payload in place, so the
        // caller's own map changes. Other payload types are sent unchanged.
        if (BoldDeskSDK.isFromChatSDK && payLoad is MutableMap<*, *>) {
            val data = payLoad as MutableMap<String, Any>
            data["isChatWidgetRequest"] = true
        }

        var baseUrl: String? = null
        var endPoint : String

        if (BoldDeskSDK.isFromChatSDK) {
            baseUrl = BoldDeskSDK.chatData?.brandURL + "/sdk-api/v1.0/"
            val key = BoldDeskSDK.chatData?.appKey ?: ""
            val id = articleId
            val languageCode = BoldDeskSDK.chatData?.generalSettings?.languageCode ?: "en-US"
            endPoint = "$key/article/$id/satisfaction_feedback?culture=" + languageCode
        }
        else {
            endPoint = "kb/article/$articleId/satisfaction_feedback"
        }

        return HttpClientService.makeApiCall(endPoint, HttpMethod.POST, optionalBaseUrl = baseUrl, body = payLoad)
    }
}
