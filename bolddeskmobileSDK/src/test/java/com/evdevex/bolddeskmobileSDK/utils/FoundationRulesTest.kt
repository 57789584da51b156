/*
 * Plain JUnit checks, with no Robolectric runner, of three helpers: phone validation and
 * formatting, CustomJsonParser together with ExceptionMessage.getErrorMessage, and
 * TicketListPaginator's page bookkeeping. The paginator test drives its suspend loads with
 * runBlocking and records every page requested.
 */
package com.evdevex.bolddeskmobileSDK.utils

import com.evdevex.bolddeskmobileSDK.models.CategoryItem
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.KBCategoryModel
import com.evdevex.bolddeskmobileSDK.models.PopularArticleModel
import com.evdevex.bolddeskmobileSDK.models.TicketListModel
import com.evdevex.bolddeskmobileSDK.models.getErrorMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FoundationRulesTest {

    @Test
    fun phoneNumbersAreValidatedAndFormattedInternationally() {
        val validator = PhoneNumberValidator()
        // Accepts a full international number with or without the plus; too few digits or letters
        // fail.
        assertTrue(validator.validatePhoneNumber("+16502530000"))
        assertTrue(validator.validatePhoneNumber("16502530000"))
        assertFalse(validator.validatePhoneNumber("+1650253"))
        assertFalse(validator.validatePhoneNumber("phone"))
        // Formatting adds the plus and groups the digits; non-numbers give null.
        assertEquals("+1 650-253-0000", validator.formatPhoneNumber("16502530000"))
        assertNull(validator.formatPhoneNumber("abc"))
    }

    @Test
    fun resultRepliesParseIntoTheModels() {
        // No key is needed here: KBCategoryModel and PopularArticleModel map the reply's result
        // array themselves, while a plain list needs result named.
        val categories = CustomJsonParser.parseJson<KBCategoryModel>(
            """{"result":[{"id":1,"name":"Billing","articleCount":4}],"count":1}""")!!
        assertEquals("Billing", categories.categorylist!!.single().name)
        val popular = CustomJsonParser.parseJson<PopularArticleModel>(
            """{"result":[{"id":9,"title":"Reset password","slugTitle":"reset-password"}],"count":1}""")!!
        assertEquals("reset-password", popular.articleList!!.single().slugTitle)
        val tickets = CustomJsonParser.parseJson<List<TicketListModel>>(
            """{"result":[{"ticketId":12,"title":"Printer","status":{"description":"Open"}}],"count":1}""", "result")!!
        assertEquals(12, tickets.single().ticketId)
        // Malformed JSON yields null instead of throwing.
        assertNull(CustomJsonParser.parseJson<List<CategoryItem>>("{not json"))

        val error = """{"message":"Validation failed","statusCode":400,
            "errors":[{"field":"subject","errorMessage":"Subject is required","errorType":"required"}]}"""
        val parsed = CustomJsonParser.parseJson<ExceptionMessage>(error)!!
        // By default the first field error's text wins; returnMessage = true takes the top-level
        // message instead, and with no errors the message is returned.
        assertEquals("Subject is required", parsed.getErrorMessage())
        assertEquals("Validation failed", parsed.getErrorMessage(returnMessage = true))
        assertEquals("Denied", CustomJsonParser.parseJson<ExceptionMessage>("""{"message":"Denied"}""")!!.getErrorMessage())
    }

    @Test
    fun paginatorAdvancesPagesKeepsThePageOnFailureAndResets() = runBlocking {
        val requested = mutableListOf<Int>()
        val loaded = mutableListOf<String>()
        var fail = false
        var errors = 0
        // getNextKey is one past the page last requested.
        val paginator = TicketListPaginator(
            initialKey = 1,
            onLoadUpdated = {},
            onRequest = { page ->
                requested += page
                if (fail) Result.failure(IllegalStateException("down")) else Result.success(listOf("t$page"))
            },
            getNextKey = { requested.last() + 1 },
            onError = { errors++ },
            onSuccess = { items, _ -> loaded += items!! }
        )
        paginator.loadTicketItems()
        paginator.loadTicketItems()
        fail = true
        // The failed load calls onError and keeps the key, so the next load asks for page 3 again.
        paginator.loadTicketItems()
        fail = false
        paginator.loadTicketItems()
        // reset returns the key to initialKey 1.
        paginator.reset()
        paginator.loadTicketItems()
        // Requests trace 1, 2, 3 (failed), 3 again, then 1 after the reset; only the four
        // successes reach onSuccess.
        assertEquals(listOf(1, 2, 3, 3, 1), requested)
        assertEquals(listOf("t1", "t2", "t3", "t1"), loaded)
        assertEquals(1, errors)
    }
}
