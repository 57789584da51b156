/*
 * Exercises KnowledgeBaseBL's browsing, search, article and feedback calls with no signed-in
 * email, as StubSession.start(email = null) sets up before each test. Replies are decoded with
 * parse, either whole into a model or under a named key. The expected names, ids and counts follow
 * the knowledge base behind StubSession.
 */
package com.evdevex.bolddeskmobileSDK.business_logic

import com.evdevex.bolddeskmobileSDK.StubSession
import com.evdevex.bolddeskmobileSDK.StubSession.parse
import com.evdevex.bolddeskmobileSDK.models.ArticleCategoryModel
import com.evdevex.bolddeskmobileSDK.models.ArticleListModel
import com.evdevex.bolddeskmobileSDK.models.ArticleSearchListModel
import com.evdevex.bolddeskmobileSDK.models.ArticleViewModel
import com.evdevex.bolddeskmobileSDK.models.BasicFieldModel
import com.evdevex.bolddeskmobileSDK.models.KBCategoryModel
import com.evdevex.bolddeskmobileSDK.models.PopularArticleModel
import com.evdevex.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Knowledge-base browsing, search, article view and feedback as the KB view models call them. */
@RunWith(RobolectricTestRunner::class)
class KnowledgeBaseBLTest {
    @Before
    fun anonymous() = StubSession.start(email = null)

    @Test
    fun browsesCategoriesSectionsAndArticles() = runBlocking {
        // Decoded without a key: KBCategoryModel itself reads the reply's result array into
        // categorylist, as FoundationRulesTest shows.
        val categories = KnowledgeBaseBL.getKBCategoryList().parse<KBCategoryModel>().categorylist!!
        assertEquals(listOf("Getting started" to 3, "Billing" to 2), categories.map { it.name to it.articleCount })
        assertEquals("Reset your password", KnowledgeBaseBL.getPopularArticleList().parse<PopularArticleModel>().articleList!!.first().title)

        val category = KnowledgeBaseBL.getArticlesList(1).parse<ArticleListModel>()
        // A category's list mixes articles and sections, told apart by isSection; Accounts is a
        // section.
        assertEquals(listOf("Welcome to the help center" to false, "Accounts" to true), category.articleList!!.map { it.name to it.isSection })
        // With isFromSection the id is read as a section, so 10 gives the Accounts section and its
        // articles.
        val section = KnowledgeBaseBL.getArticlesList(10, isFromSection = true).parse<ArticleListModel>()
        assertEquals("Accounts", section.title)
        assertEquals(listOf("Create an account", "Reset your password"), section.articleList!!.map { it.name })
        // A page past the end yields an empty list, not null.
        assertEquals(emptyList<Any>(), KnowledgeBaseBL.getArticlesList(1, page = 2).parse<ArticleListModel>().articleList)
    }

    @Test
    fun searchesArticlesAndCategories() = runBlocking {
        // A null category searches everywhere; category 2 narrows billing to its two articles, and
        // category 1 narrows it to none.
        val hits = KnowledgeBaseBL.searchArticle("reset link", null).parse<List<ArticleSearchListModel>>()
        assertEquals(listOf(103), hits.map { it.id })
        val billing = KnowledgeBaseBL.searchArticle("billing", 2).parse<List<ArticleSearchListModel>>()
        // Compared as a set, since the order of hits is not relied on.
        assertEquals(setOf(104, 105), billing.map { it.id }.toSet())
        assertEquals(emptyList<Int>(), KnowledgeBaseBL.searchArticle("billing", 1).parse<List<ArticleSearchListModel>>().map { it.id })
        assertEquals(listOf(103), KnowledgeBaseBL.searchArticle("forgot password", 0).parse<List<ArticleSearchListModel>>().map { it.id })

        val collections = KnowledgeBaseBL.getCategoryCollections("started").parse<ArticleCategoryModel>()
        assertEquals(listOf("Getting started"), collections.categorylist!!.map(BasicFieldModel::name))
    }

    @Test
    fun showsAnArticleAndTakesFeedback() = runBlocking {
        val article = KnowledgeBaseBL.getArticleView(101, "welcome-to-the-help-center").parse<ArticleViewModel>("kbArticleDetailsResult")
        assertEquals("Welcome to the help center", article.title)
        // A type 1 vote carries only VoteTypeId; type 2 adds the feedback reasons, a comment and
        // the contact flag.
        KnowledgeBaseBL.articleSatisFactionFeedBack(101, mutableMapOf<String, Any>("VoteTypeId" to 1))
        KnowledgeBaseBL.articleSatisFactionFeedBack(101, mutableMapOf<String, Any>("VoteTypeId" to 2,
            "FeedbackMessage" to listOf(1), "Comments" to "Too short", "CanContact" to false))
        // Each call registered exactly one vote of its own type on article 101.
        assertEquals(1 to 1, StubServer.feedbackCount(101, 1) to StubServer.feedbackCount(101, 2))
    }
}
