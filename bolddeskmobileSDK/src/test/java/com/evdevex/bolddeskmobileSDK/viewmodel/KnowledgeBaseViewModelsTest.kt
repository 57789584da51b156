/*
 * Checks the knowledge-base and app-info view models against the data that StubSession.start
 * loads. Each test starts a session and makes the load call a screen would make. It then waits
 * with Vm.until for the UI state to reach its loaded type and compares the result with that data.
 * The failure test sets an expired AppConstants.authToken and collects each uiEvent flow with
 * Vm.events before the call, so the error events emitted during loading are captured. Several
 * checks read or write global singletons such as AppConstants and the settings, user and time zone
 * managers, and only the time zone list is reset after each test.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.compose.ui.text.input.TextFieldValue
import com.evdevex.bolddeskmobileSDK.StubSession
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.models.TimeZoneManager
import com.evdevex.bolddeskmobileSDK.models.UserInfoManager
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KnowledgeBaseViewModelsTest {

    /** The signed-in user's time zone list stays global; other tests read dates in the settings' zone. */
    @After
    fun forgetTimeZones() = TimeZoneManager.updateSettings(emptyList())

    @Test
    fun kbHomeShowsCategoriesAndPopularArticles() {
        // A null argument starts the session as an anonymous user.
        StubSession.start(null)
        val vm = KnowledgeBaseViewModel()
        vm.loadInitialData()
        Vm.until { vm.kbUIState is KnowledgeBaseState.KBCategoryListLoadedState }
        val state = vm.kbUIState as KnowledgeBaseState.KBCategoryListLoadedState
        assertEquals(listOf("Getting started", "Billing"), state.categoryItem.categorylist!!.map { it.name })
        assertEquals(5, state.popularArticles.articleList!!.size)
        // This flag becomes true only on success; the failure test expects it to stay false.
        assertTrue(vm.hasDetailsLoaded.value)
    }

    @Test
    fun articleListByCategoryAndBySection() {
        StubSession.start(null)
        fun loaded(vm: KBArticlesListViewModel): KBArticleListState.KBArticleListLoadedState {
            vm.getArticleList(isInitialLoad = true)
            Vm.until { vm.kbArticleListUIState is KBArticleListState.KBArticleListLoadedState }
            return vm.kbArticleListUIState as KBArticleListState.KBArticleListLoadedState
        }
        // Category 1 lists an article and a section together, and isSection tells them apart.
        val category = KBArticlesListViewModel(1, isFromSection = false)
        val byCategory = loaded(category)
        assertEquals("Getting started", byCategory.articleItem.title)
        assertEquals(listOf("Welcome to the help center" to false, "Accounts" to true),
            byCategory.articleItem.articleList!!.map { it.name to it.isSection })
        // Load more is off for this list, yet a LoadMoreArticles event must still end with the
        // last-page flag set rather than leave the list waiting.
        assertFalse(category.enableLoadMore)
        category.onEvent(KBArticleListEvent.LoadMoreArticles)
        Vm.until { (category.kbArticleListUIState as KBArticleListState.KBArticleListLoadedState).isLastPageReached }

        // Section 10 is the "Accounts" entry seen in category 1's list above.
        val bySection = loaded(KBArticlesListViewModel(10, isFromSection = true)).articleItem
        assertEquals("Accounts", bySection.title)
        assertEquals(listOf("Create an account", "Reset your password"), bySection.articleList!!.map { it.name })
    }

    @Test
    fun articleSearchWithCategoryFilter() {
        StubSession.start(null)
        val vm = KBArticleSearchViewModel()
        // This is a suspend call, hence runBlocking.
        val categories = runBlocking { vm.getCategoryCollections() }
        assertEquals(listOf("Getting started", "Billing"), categories.map { it.name })
        fun search(text: String): List<Int?> {
            vm.updateQuery(TextFieldValue(text))
            Vm.until { vm.kbArticleSearchUIState.value is ArticleSearchState.KBArticleSearchLoadedState }
            return (vm.kbArticleSearchUIState.value as ArticleSearchState.KBArticleSearchLoadedState).articleListItem.map { it.id }
        }
        // Compared as a set because the order of the three matches is not fixed here.
        assertEquals(setOf(102, 103, 105), search("page").toSet())
        vm.updateCategoryOption(categories[1])
        // Changing the category filter puts the search back in its initial state, so the query
        // must run again to produce results.
        assertEquals(ArticleSearchState.KBArticleSearchInitialState, vm.kbArticleSearchUIState.value)
        // Filtering to the second category, Billing, leaves one match, and here the order of the
        // list is checked exactly.
        assertEquals(listOf(105), search("page"))
    }

    @Test
    fun articleViewAndFeedback() {
        StubSession.start(null)
        val vm = ArticleDetailViewModel(103, "reset-your-password")
        // Collection starts before any call, so events emitted during loading and feedback are not
        // missed.
        val events = Vm.events(vm.uiEvent)
        vm.loadInitialData()
        Vm.until { vm.articleDetailUIState is ArticleDetailState.ArticleDetailLoadedState }
        assertEquals("Reset your password", vm.articleData!!.title)
        assertTrue(vm.dataLoaded.value)

        vm.updateLikeValueForFeedBack()
        Vm.until { vm.isArticleLiked.value }
        vm.updateDisLikeValueForFeedBack(listOf("Too short"), "Add screenshots", "alex@example.com", true)
        Vm.until { vm.isArticleDisLiked.value }
        // The server holds exactly one feedback of each kind for article 103, one from the like
        // call and one from the dislike call.
        assertEquals(1, StubServer.feedbackCount(103, 1))
        assertEquals(1, StubServer.feedbackCount(103, 2))
        // One success event is expected per feedback call.
        assertEquals(2, events.count { it is ArticleDetailEvent.ArticleDetailSuccessEvent })
        assertFalse(vm.isApiCallLoading.value)
    }

    @Test
    fun appInfoLoadsForSignedInAndAnonymousUsers() {
        StubSession.start("alex@example.com")
        // Zeroed first, so the check below proves that the app-info load sets the limit: 20971520
        // is 20 × 1024 × 1024.
        AppConstants.attachmentUploadLimit = 0
        val signedIn = ApplicationInfoViewModel(Vm.app)
        signedIn.loadAppInfo()
        // Waits on the recent-tickets flag, then requires that the other two loads have also
        // finished.
        Vm.until { signedIn.hasLoadedRecentTickets.value }
        assertTrue(signedIn.hasLoadedGeneralSettings.value && signedIn.hasLoadedUserInfo.value)
        assertEquals(20971520L, AppConstants.attachmentUploadLimit)
        assertEquals(true, GeneralSettingManager.settings!!.generalSettings.ccConfiguration.isCcEnabled)
        assertEquals("alex@example.com", UserInfoManager.userInfo!!.email)
        assertEquals(3, TimeZoneManager.timeZones!!.size)
        assertEquals(listOf(1001), signedIn.recentTickets.value.map { it.ticketId })

        StubSession.start(null)
        val anonymous = ApplicationInfoViewModel(Vm.app)
        anonymous.loadAppInfo()
        Vm.until { anonymous.hasLoadedGeneralSettings.value }
        // An anonymous session loads only the general settings; user info and recent tickets stay
        // unloaded, and the list stays empty.
        assertFalse(anonymous.hasLoadedUserInfo.value || anonymous.hasLoadedRecentTickets.value)
        assertEquals(emptyList<Any>(), anonymous.recentTickets.value)
    }

    @Test
    fun failingRepliesRaiseErrorEvents() {
        StubSession.start("alex@example.com")
        // With this token, each request gets a 401 reply carrying the message below.
        AppConstants.authToken = "expired"
        val message = "Unknown or expired access token"

        val home = KnowledgeBaseViewModel()
        val homeEvents = Vm.events(home.uiEvent)
        home.loadInitialData()
        // The state still reaches its loaded type after a failure, so the test waits on the state
        // and then inspects the events.
        Vm.until { home.kbUIState is KnowledgeBaseState.KBCategoryListLoadedState }
        // The home load must emit exactly two identical error events, and the details flag stays
        // false.
        assertEquals(List(2) { KnowledgeBaseEvent.KnowledgeBaseErrorEvent(message, 401) }, homeEvents)
        assertFalse(home.hasDetailsLoaded.value)

        val list = KBArticlesListViewModel(1, isFromSection = false)
        val listEvents = Vm.events(list.uiEvent)
        list.getArticleList(isInitialLoad = true)
        Vm.until { list.kbArticleListUIState is KBArticleListState.KBArticleListLoadedState }
        assertEquals(listOf(KBArticleListEvent.KBArticleListErrorEvent(message, 401)), listEvents)

        val search = KBArticleSearchViewModel()
        val searchEvents = Vm.events(search.uiEvent)
        search.updateQuery(TextFieldValue("page"))
        Vm.until { search.kbArticleSearchUIState.value is ArticleSearchState.KBArticleSearchLoadedState }
        assertEquals(listOf(ArticleSearchEvent.KBArticleSearchErrorEvent(message, 401)), searchEvents)

        val article = ArticleDetailViewModel(103, "reset-your-password")
        val articleEvents = Vm.events(article.uiEvent)
        article.loadInitialData()
        Vm.until { article.articleDetailUIState is ArticleDetailState.ArticleDetailLoadedState }
        article.updateLikeValueForFeedBack()
        // The two events are the failed article load and the failed like.
        Vm.until { articleEvents.size == 2 }
        assertEquals(List(2) { ArticleDetailEvent.ArticleDetailErrorEvent(message, 401) }, articleEvents)
        assertFalse(article.isArticleLiked.value)

        val info = ApplicationInfoViewModel(Vm.app)
        // On failure the suspend call returns an empty list and leaves the loaded flag unset.
        assertEquals(emptyList<Any>(), runBlocking { info.loadRecentTickets() })
        assertFalse(info.hasLoadedRecentTickets.value)
    }
}
