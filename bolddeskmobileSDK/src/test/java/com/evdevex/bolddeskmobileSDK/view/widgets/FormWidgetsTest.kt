/*
 * Drives the SDK's Compose form widgets under Robolectric and checks two things: the error texts a
 * user sees, and the values each widget reports through its callback. Each test sets its own
 * content and finds nodes through semantics, either by a label held in an editable node or by
 * exact text. Expected messages are read from the app's string resources, so they match whatever
 * the build supplies. The attachment test replaces activity-result delivery with its own registry.
 * It also changes the process-wide AppConstants.attachmentUploadLimit and sets it back as its last
 * step.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.StubSession
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import com.evdevex.bolddeskmobileSDK.utils.DateTimeToStringConversion
import com.evdevex.bolddeskmobileSDK.utils.ToastManager
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.view.widgets.attachment.AttachmentScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.time.LocalDate
import java.time.LocalTime

// The form widgets as the create-ticket and properties screens use them, on a plain ComponentActivity.
@RunWith(RobolectricTestRunner::class)
class FormWidgetsTest {
    /**
     * Used only by text() to resolve the string resources the assertions compare against.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * This is not annotated as a rule on its own. It takes effect only through the chain built on
     * the next line by StubSession.onPlainActivity, and that chain decides its order relative to
     * the session setup.
     */
    private val compose = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val rules: RuleChain = StubSession.onPlainActivity(compose)

    /**
     * Formats the resource with its arguments. For example, fileExceedLimit with "32 B" yields the
     * exact toast text the attachment test expects.
     */
    private fun text(id: Int, vararg args: Any) = app.getString(id, *args)
    /**
     * onNode fails when more than one node matches, so each label must occur in only one editable
     * node on screen. Substring matching lets the label match even when the node's text holds more
     * than the label itself.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label, substring = true))
    /**
     * Uses fetchSemanticsNodes rather than an exists/does-not-exist assertion, so the same helper
     * checks both presence and absence. The message is the text itself, so a failure names the
     * string that was wrongly present or missing.
     */
    private fun shows(text: String, expected: Boolean) =
        assertEquals(text, expected, compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty())

    @Test
    fun textFieldsShowAndClearTheirRuleErrors() {
        // Keyed by each widget's index, so a later report from the same field overwrites the
        // earlier one and only final values remain.
        val sent = mutableMapOf<Int, String>()
        compose.setContent {
            Column {
                DynamicFormWidgets.TextFieldWidget(label = "Subject", value = "", isMandatory = true, index = 0, updateCallBack = { i, v -> sent[i] = v })
                DynamicFormWidgets.TextFieldWidget(label = "Website", value = "", isUrl = true, index = 1, updateCallBack = { i, v -> sent[i] = v })
                DynamicFormWidgets.TextFieldWidget(label = "Mail", value = "", isEmailField = true, index = 2, updateCallBack = { i, v -> sent[i] = v })
                // The pattern needs three capital letters, a dash and digits. "abc-1" fails on the
                // lowercase letters, while "ABC-12" matches.
                DynamicFormWidgets.TextFieldWidget(label = "Code", value = "", regexPattern = "[A-Z]{3}-\\d+", index = 3, updateCallBack = { i, v -> sent[i] = v })
            }
        }
        val required = text(R.string.thisFieldIsRequired)
        // The field is given a value and then emptied, so the required message is checked after an
        // edit has left the field blank.
        field("Subject").performTextReplacement("x")
        field("Subject").performTextReplacement("")
        shows(required, true)
        field("Subject").performTextReplacement("Printer")
        shows(required, false)
        // Each row is a List<String> destructured as label, rejected input, accepted input and the
        // error text expected for the rejected one.
        for ((label, bad, good, error) in listOf(
            listOf("Website", "not a url", "https://example.com/a", text(R.string.invalidUrl)),
            listOf("Mail", "someone@", "someone@example.com", text(R.string.emailIdInnValid)),
            listOf("Code", "abc-1", "ABC-12", text(R.string.invalidFormat))
        )) {
            field(label).performTextReplacement(bad)
            shows(error, true)
            field(label).performTextReplacement(good)
            shows(error, false)
        }
        // Holds one entry per index, with the last accepted text each field sent, so it also shows
        // that every widget passes its own index to the callback.
        assertEquals(mapOf(0 to "Printer", 1 to "https://example.com/a", 2 to "someone@example.com", 3 to "ABC-12"), sent)
    }

    @Test
    fun numberAndDecimalFieldsCheckPhoneRangeAndRequired() {
        val sent = mutableMapOf<Int, String>()
        // This is Compose state, so setting it to false later recomposes the Seats field with
        // isValid = false, the way a form's submit check would.
        var submitted by mutableStateOf(true)
        compose.setContent {
            Column {
                DynamicFormWidgets.NumberFieldWidget(label = "Phone", value = "", index = 0, updateCallBack = { i, v -> sent[i] = v }, isPhoneNumberValidationRequired = true)
                // The range is 1..100. "250" is above the maximum and gets the range error, while
                // "4" clears both the range and the required messages.
                DynamicFormWidgets.NumberFieldWidget(label = "Seats", value = "", isMandatory = true, index = 1, updateCallBack = { i, v -> sent[i] = v }, isValid = submitted,
                    additionalFieldValidation = AdditionalFieldValidation(maxValue = 100, minValue = 1))
                // This field gets no isValid flag, so its required message can appear only after
                // it is edited back to empty.
                DynamicFormWidgets.DecimalTextField(value = "", label = "Ratio", isMandatory = true, index = 2, updateCallBack = { i, v -> sent[i] = v },
                    additionalFieldValidation = AdditionalFieldValidation(maxValue = 10, minValue = 1))
            }
        }
        val phone = text(R.string.inValidPhoneNumber); val range = text(R.string.inValidNumberOrOutOfRange); val required = text(R.string.thisFieldIsRequired)
        field("Phone").performTextReplacement("12")
        shows(phone, true)
        field("Phone").performTextReplacement("+14155552671")
        shows(phone, false)
        submitted = false // the form's submit check flags the untouched mandatory field
        shows(required, true)
        field("Seats").performTextReplacement("250")
        shows(range, true)
        field("Seats").performTextReplacement("4")
        // Ratio is still mandatory and empty at this point. This check therefore also shows that
        // an untouched mandatory field without an isValid = false flag shows no required message.
        shows(required, false)
        shows(range, false)
        field("Ratio").performTextReplacement("12.5")
        shows(range, true)
        field("Ratio").performTextReplacement("2.5")
        shows(range, false)
        field("Ratio").performTextReplacement("")
        shows(required, true)
        // Ratio's last report is the empty string, so clearing a field is still sent through the
        // callback rather than suppressed.
        assertEquals(mapOf(0 to "+14155552671", 1 to "4", 2 to ""), sent)
    }

    /**
     * Runs with an 800dp by 1280dp screen configuration, so resources and layout are chosen for
     * that size.
     */
    @Config(qualifiers = "w800dp-h1280dp")
    @Test
    fun tabletNumberFieldChecksTheRange() {
        var sent = ""
        compose.setContent {
            // The minimum is 10 and the maximum 100, with the maximum excluded. So 5 is too small,
            // 50 is accepted, 100 is rejected because the bound is exclusive, and 99 is accepted.
            DynamicFormWidgets.NumberFieldWidget(label = "Seats", value = "", index = 0, updateCallBack = { _, v -> sent = v },
                additionalFieldValidation = AdditionalFieldValidation(maxValue = 100, minValue = 10, isMaxInclusive = false))
        }
        val range = text(R.string.inValidNumberOrOutOfRange)
        for ((input, error) in listOf("5" to true, "50" to false, "100" to true, "99" to false)) {
            // Only one editable node exists here, so no label is needed to find it.
            compose.onNode(hasSetTextAction()).performTextReplacement(input)
            shows(range, error)
        }
        // The field reports values, and the last one given is "99".
        assertEquals("99", sent)
    }

    @Test
    fun dropdownsReportTheChosenIds() {
        // The ids 11, 12 and 13 are what the callbacks below must report for Hardware, Software
        // and Network.
        val options = listOf(DropdownItemModel(11, "Hardware"), DropdownItemModel(12, "Software"), DropdownItemModel(13, "Network"))
        var single: Int? = null
        var multi: List<Int>? = null
        // The screens pass the saved picks back in as the selection, as this holder does.
        var chosen by mutableStateOf(emptyList<DropdownItemModel>())
        compose.setContent {
            Column {
                // The item source ignores both of its arguments and always returns the same three
                // options.
                BottomSheetMenuWidget({ _, _ -> options }, null, label = "Category", index = 0,
                    updateCallback = { item, _ -> single = item?.id }, focusManager = LocalFocusManager.current)
                MultiSelectBottomSheetMenuWidget({ _, _ -> options }, chosen, label = "Products", index = 1,
                    updateCallback = { items, _ -> chosen = items; multi = items.map { it.id } }, focusManager = LocalFocusManager.current)
            }
        }
        compose.onNodeWithText("Category").performClick()
        compose.onNodeWithText("Software").performClick()
        compose.waitForIdle()
        // The single-select sheet reports its pick on tap, with no save step. Software is id 12.
        assertEquals(12, single)
        compose.onNodeWithText("Products").performClick()
        compose.onNodeWithText("Hardware").performClick()
        compose.onNodeWithText("Network").performClick()
        compose.onNodeWithText(text(R.string.save)).performClick()
        compose.waitForIdle()
        // Hardware and Network were picked and saved, which reports their ids in option order.
        assertEquals(listOf(11, 13), multi)
        // A pick left unsaved by the sheet's close button is dropped, not saved with the next save.
        compose.onNodeWithText("Products").performClick()
        // Hardware is already among the saved picks here, so tapping it changes only the sheet's
        // draft. If that draft were kept, the next save would report something other than [11,
        // 13].
        compose.onNodeWithText("Hardware").performClick()
        compose.onNodeWithContentDescription("Close").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Products").performClick()
        compose.onNodeWithText(text(R.string.save)).performClick()
        compose.waitForIdle()
        assertEquals(listOf(11, 13), multi)
    }

    @Test
    fun pickersGiveTheValuesTheFormSubmits() {
        var date: String? = null
        var dateTime: String? = null
        compose.setContent {
            Column {
                // The box starts out showing this text, which the test clicks to open the picker.
                // The callback converts the picked millis with parseDate into the form the box
                // shows.
                DynamicFormWidgets.DatePickerBox(label = "Due", selectedDate = "Mar 05, 2024", index = 0,
                    updateCallBack = { _, millis -> date = millis?.let(DateTimeToStringConversion::parseDate) }, focusManager = LocalFocusManager.current)
                // With empty text, the box is opened by its label. The preselected value supplies
                // the time, 14:30, that the result must keep.
                DynamicFormWidgets.DateTimePickerBox(label = "Visit", selectedDateTimeText = "", selectedDateTime = DateTime(LocalDate.of(2024, 3, 5), LocalTime.of(14, 30)),
                    index = 1, updateCallBack = { _, value -> dateTime = value?.let(DateTimeToStringConversion::parseDateTime) }, focusManager = LocalFocusManager.current)
            }
        }
        compose.onNodeWithText("Mar 05, 2024").performClick()
        // Day cells are matched by a substring of their full date text.
        compose.onNode(hasText("March 20, 2024", substring = true)).performClick()
        compose.onNodeWithText(text(R.string.ok)).performClick()
        assertEquals("Mar 20, 2024", date)
        compose.onNodeWithText("Visit").performClick()
        compose.onNode(hasText("March 21, 2024", substring = true)).performClick()
        compose.onNodeWithText(text(R.string.clock)).performClick() // to the clock and back keeps the day
        compose.onNodeWithText(text(R.string.calendar)).performClick()
        compose.onNodeWithText(text(R.string.done)).performClick()
        // The day comes from the pick on the 21st, and the time is the initial 14:30 shown in
        // 12-hour form as 02:30 PM.
        assertEquals("Mar 21, 2024 02:30 PM", dateTime)
    }

    @Test
    fun attachmentOverTheLimitIsRefusedAndOneUnderItIsListedAndRemovable() {
        // The two files hold 10 and 64 bytes. With the limit set to 32 below, the first is allowed
        // and the second is refused.
        val small = File(app.cacheDir, "notes.txt").apply { writeText("0123456789") }
        val big = File(app.cacheDir, "video.bin").apply { writeBytes(ByteArray(64)) }
        var picked = small
        // Any launch on this registry at once dispatches RESULT_OK with a file Uri for whatever
        // picked holds at that moment, so no picker activity ever runs.
        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
            }
        }
        // This is a snapshot state list, so adding or removing files recomposes AttachmentScreen
        // with the new list.
        val files = mutableStateListOf<FileUploadModel>()
        // Keeps the global value so it can be put back at the end, since the limit is process-wide
        // state shared with other tests.
        val limit = AppConstants.attachmentUploadLimit
        AppConstants.attachmentUploadLimit = 32
        compose.setContent {
            // Launchers that the screen creates through LocalActivityResultRegistryOwner register
            // with the registry above.
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides object : ActivityResultRegistryOwner {
                override val activityResultRegistry = registry
            }) {
                AttachmentScreen(onFileSelected = { files += it }, attachedFiles = files, onFileRemoval = { files.removeAt(it) })
            }
        }
        // Sets the file first, because the registry reads picked only when the launch happens.
        // waitForIdle lets the dispatched result be handled before the assertions run.
        fun pick(file: File) {
            picked = file
            compose.onNodeWithText(text(R.string.attachFileText), substring = true).performClick()
            compose.onNodeWithText("\uE887").performClick() // the file manager option's icon
            compose.waitForIdle()
        }
        pick(big)
        assertTrue(files.isEmpty())
        // The 64-byte file is over the 32-byte limit, so nothing is added and the toast reports
        // the limit as "32 B".
        assertTrue(ToastManager.toasts.value.any { it.message == text(R.string.fileExceedLimit, "32 B") })
        pick(small)
        // orginalSize is the byte count of the file, and "0123456789" is 10 bytes.
        assertEquals(listOf("notes.txt" to 10L), files.map { it.name to it.orginalSize })
        assertEquals("0123456789", String(files.single().fileBytes!!))
        shows("notes.txt", true)
        // Clicking this glyph reaches onFileRemoval with the file's index, and removeAt then
        // empties the list.
        compose.onNodeWithText("\uE8AC").performClick()
        assertTrue(files.isEmpty())
        shows("notes.txt", false)
        // The limit is restored only when every assertion above has passed.
        AppConstants.attachmentUploadLimit = limit
    }
}
