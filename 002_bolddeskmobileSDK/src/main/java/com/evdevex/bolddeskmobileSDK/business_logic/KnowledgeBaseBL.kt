/*
 * Builds the knowledge-base endpoint URLs for this SDK and hands each to
 * HttpClientService.makeApiCall, returning its nullable APIResponse unchanged. The object holds no
 * state, so the suspend calls can run in any order or at the same time. Paging and counts are
 * fixed in the query strings, except that getArticlesList takes a page number. Every call leaves
 * the base address to HttpClientService.
 */
package com.evdevex.bolddeskmobileSDK.business_logic

import com.evdevex.bolddeskmobileSDK.enums.HttpMethod
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.services.HttpClientService

internal object KnowledgeBaseBL {

    /// <summary>
    /// Retrieves the list KB categories
    /// </summary>
    /// <returns>KB category list</returns>
    suspend fun getKBCategoryList(): APIResponse? {
        // Asks only for the first page, capped at 24 categories. requiresCounts=true asks for
        // totals along with the list.
        val response = HttpClientService.makeApiCall(
            "kb/categories/?requiresCounts=true&page=1&perPage=24",
            HttpMethod.GET
        );
        return response;
    }

    /// <summary>
    /// Retrieves the list of popular KB articles for home
    /// </summary>
    /// <returns>Articles list</returns>
    suspend fun getPopularArticleList(): APIResponse? {
        // Asks for the first page of up to 10 popular articles.
        val response = HttpClientService.makeApiCall(
            "kb/popular_articles/?requiresCounts=true&page=1&perPage=10",
            HttpMethod.GET
        );
        return response;
    }

    /// <summary>
    /// Retrieves the list of KB articles
    /// </summary>
    /// <param name="id">category id or section id </param>
    /// <param name="isFromSection">is section based search</param>
    /// <returns>KB article list</returns>
    suspend fun getArticlesList(id: Int, isFromSection: Boolean = false, page: Int = 1): APIResponse? {
        var url = ""
        // The flag picks the query key: sectionid when true, categoryid otherwise. For example, id
        // 7 and page 2 with the flag false give
        // kb/section_article/list?categoryid=7&requiresCounts=true&page=2&perpage=20.
        url = if (isFromSection)
            "kb/section_article/list?sectionid=" + id + "&requiresCounts=true&page=" + page + "&perpage=20"
        else
            "kb/section_article/list?categoryid=" + id + "&requiresCounts=true&page=" + page + "&perpage=20"
        val response = HttpClientService.makeApiCall(url, HttpMethod.GET);
        return response;
    }

    suspend fun getCategoryCollections(searchText: String): APIResponse? {
        // An empty searchText leaves out the filter parameter, and any other text is appended as
        // is.
        val url = if (searchText.isEmpty())
            "kb/categories/collection/?requiresCounts=true"
        else
            "kb/categories/collection/?requiresCounts=true&filter=" + searchText;
        val response = HttpClientService.makeApiCall(url, HttpMethod.GET);
        return response
    }

    /// <summary>
    /// the list of related KB articles for the search query
    /// </summary>
    suspend fun searchArticle(searchText: String, categoryId: Int?): APIResponse? {
        // A null or 0 categoryId searches every category. For example, 5 adds categoryids=5.
        // searchText is percent-encoded before it goes into the path.
        val encodedText = java.net.URLEncoder.encode(searchText, "UTF-8").replace("+", "%20")
        val url = if (categoryId != null && categoryId != 0)
            "kb/search/" + encodedText + "/?requiresCounts=true&categoryids=" + categoryId + "&page=1&perPage=100"
        else
            "kb/search/" + encodedText + "/?requiresCounts=true&page=1&perPage=100";
        val response = HttpClientService.makeApiCall(url, HttpMethod.GET);
        return response
    }

    /// <summary>
    /// Retrieves the article view
    /// </summary>
    /// <param name="articleId">articleId</param>
    suspend fun getArticleView(articleId: Int, articleName: String): APIResponse? {
        val response = HttpClientService.makeApiCall(
            "kb/article/" + articleId + "/" + articleName + "?isInternalRefresh=false&canRedirectUrl=true",
            HttpMethod.GET
        )
        return response
    }

    /// <summary>
    /// Rate the articleFeedBack
    /// </summary>
    /// <param name="articleId">articleId</param>
    /// <param name="payLoad">payLoad</param>
    suspend fun articleSatisFactionFeedBack(articleId: Int, payLoad: Any): APIResponse? {
        // The payLoad is passed to makeApiCall as is, as the body of a POST.
        var response = HttpClientService.makeApiCall(
            "kb/article/" + articleId + "/" + "satisfaction_feedback",
            HttpMethod.POST, payLoad
        )
        return response
    }
}
