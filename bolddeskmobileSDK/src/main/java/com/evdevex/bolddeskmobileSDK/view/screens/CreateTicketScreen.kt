/*
 * Builds the create-ticket flow in Jetpack Compose: a screen that loads settings and form fields,
 * a form of per-type input widgets, a dialog host that wires camera, gallery and file pickers, and
 * a confirmation message shown after submission. CreateTicketScreen reads both view models and the
 * global settings, turns them into load and permission flags, and passes those flags down to the
 * app bar and the Scaffold content, which choose between an access-denied page, a shimmer and the
 * form. Each form widget reports edits back to CreateTicketViewModel with the field's index in the
 * full field list. Picked files go through handleSelectedUri, which checks the size limit and
 * hands a FileUploadModel to the view model that the attachment field reads.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.evdevex.bolddeskmobileSDK.view.screens

import android.app.Activity
import android.widget.Toast
import com.evdevex.bolddeskmobileSDK.utils.ToastManager
import com.evdevex.bolddeskmobileSDK.utils.ToastType
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import com.evdevex.bolddeskmobileSDK.utils.NetworkWrapper
import androidx.compose.material3.ExperimentalMaterial3Api
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.BoldDeskSDK
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.enums.FormFieldAPIName
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.CreateTicketResponse
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.shimmers.CreateTicketShimmer
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isDarkTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.view.widgets.BottomSheetMenuWidget
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.view.widgets.DynamicFormWidgets
import com.evdevex.bolddeskmobileSDK.view.widgets.EmailChipInputField
import com.evdevex.bolddeskmobileSDK.view.widgets.MultiSelectBottomSheetMenuWidget
import com.evdevex.bolddeskmobileSDK.view.widgets.TabletCenterAppBar
import com.evdevex.bolddeskmobileSDK.view.widgets.attachment.AttachmentScreen
import com.evdevex.bolddeskmobileSDK.view.widgets.attachment.createImageFile
import com.evdevex.bolddeskmobileSDK.view.widgets.attachment.formatFileSize
import com.evdevex.bolddeskmobileSDK.view.widgets.attachment.getFileName
import com.evdevex.bolddeskmobileSDK.view.widgets.attachment.getFileSize
import com.evdevex.bolddeskmobileSDK.view.widgets.attachment.mimeTypeToExtension
import com.evdevex.bolddeskmobileSDK.view.widgets.autoComplete.AutoCompleteMultiSelectDropdown
import com.evdevex.bolddeskmobileSDK.view.widgets.autoComplete.AutoCompleteSingleSelectDropdown
import com.evdevex.bolddeskmobileSDK.viewmodel.ApplicationInfoViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketState
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketViewModel
import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

/**
 * Root of the screen. It gathers state from the view models, global settings and the SDK object,
 * starts the loading effects, and hands everything to the app bar and content helpers as
 * parameters. The progress overlay is a sibling of the Scaffold inside one Box, so it is drawn
 * over both the app bar and the form.
 */
@SuppressLint("MutableCollectionMutableState")
@Composable
fun CreateTicketScreen(
    navController: NavController,
    openedDirectly: Boolean = false,
    onCameraClick: (() -> Unit)? = null,
    onGalleryClick: (() -> Unit)? = null,
    onFileManagerClick: (() -> Unit)? = null
) {
    // Uses the default key and the nearest ViewModelStoreOwner, like the call in
    // CreateTicketDialog. When both calls resolve to the same owner they share one instance, which
    // is how attachments added by the dialog's pickers show up in this form.
    val createTicketViewModel = viewModel<CreateTicketViewModel>()
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    // Read as a plain property, not collected as a flow; it only decides, further down, whether
    // the shimmer or the form is drawn.
    val uiState = createTicketViewModel.createTicketUIState
    val context = LocalContext.current
    // Passed down as the State object rather than its value, so each child that reads value is the
    // part that recomposes when creation starts or ends.
    val isCreatingTicket = createTicketViewModel.isCreatingTicket.collectAsState()
    // Both messages are resolved here during composition because the event collector runs in a
    // coroutine, where the composable stringResource cannot be called.
    val errorMessage = stringResource(R.string.somethingWentWrong)
    val successMessage = stringResource(R.string.ticketCreatedSuccessText)
    val colors = BoldDeskTheme.colors
    val borderColor = colors.borderSecondaryColor
    // Evaluated on every composition and handed to the tablet submit row as isDarkColor, which
    // picks the content colour of the app bar actions.
    val isDarkColor = isTextDarkColor()
    // Decides on-screen behaviour such as the toast style used by the event collector; the field
    // widgets check the device again themselves.
    val isMobile = ResponsiveDeviceInfo.isMobile()

    // 🔹 Get ApplicationInfoViewModel instance
    val appInfoViewModel: ApplicationInfoViewModel = viewModel()
    // Nullable global settings; when they are null, every flag derived from them below comes out
    // false.
    val generalSetting = GeneralSettingManager.settings
    val generalSettings = generalSetting?.generalSettings
    // Reading value during composition makes this screen recompose when either load flag flips.
    val isGeneralLoaded = appInfoViewModel.hasLoadedGeneralSettings.value
    val isUserLoaded = appInfoViewModel.hasLoadedUserInfo.value
    // With no auth token the user is anonymous and only general settings are needed; with a token
    // both loads must finish. For example, a signed-in user whose general settings are loaded but
    // user info is not yet gives false.
    val allLoadedDirectly: Boolean =
        if (AppConstants.authToken.isEmpty()) {
            isGeneralLoaded
        } else {
            isGeneralLoaded && isUserLoaded
        }
    // Comparing with true turns a missing setting into false, so anonymous ticket creation is off
    // unless it is explicitly enabled.
    val anonymousTicket = generalSettings?.allowUnauthenticatedUserToCreateTicket == true
    val isEnabled = generalSetting?.contactUs?.isEnabled == true

    // ✅ Result to determine permission
    val hasPermission = if (AppConstants.authToken.isEmpty()) {
        isEnabled && anonymousTicket
    } else {
        isEnabled
    }

    // Set to true only by the init call's failure callback below. It is remembered, not saved, so
    // it resets to false if the screen leaves composition.
    val permissionDenied = remember { mutableStateOf(false) }
    // Collected here and handed to the app bar and content, which lock the submit controls and
    // switch to the success view once it is true.
    val ticketCreated = createTicketViewModel.ticketCreated.collectAsState()

    // ✅ Run the init API call when the screen is opened directly
    LaunchedEffect(openedDirectly) {
        // Runs when the screen is entered and again if openedDirectly changes. The chat SDK path
        // skips the init call; otherwise the first callback loads app info, which in turn moves
        // the load flags above, and the second marks the permission as denied.
        if (openedDirectly && !BoldDeskSDK.isFromChatSDK) {
            BoldDeskSDK.getInitApiCall(
                context,
                AppConstants.APPID,
                AppConstants.brandUrl,
                { appInfoViewModel.loadAppInfo() },
                { permissionDenied.value = true },
            )
        }
    }

    // Keyed on Unit, so one collector lives for as long as the screen is composed. The messages,
    // isMobile and navController it holds are the ones captured at the first composition.
    LaunchedEffect(Unit) {
        // Each event from the view model's uiEvent flow goes to a CreateTicketEventCollector built
        // from the context, both messages, the device flag and the nav controller.
        createTicketViewModel.uiEvent.collect(CreateTicketEventCollector(context, errorMessage, isMobile, navController, successMessage))
    }

    // ✅ React to screen and permission/load changes
    LaunchedEffect(allLoadedDirectly) {
        // Keyed on allLoadedDirectly, so it runs once on entry and again when the settings finish
        // loading. Nothing is loaded here unless the screen was opened directly, and the
        // hasLoadedDetails check stops a second load on reruns.
        if (openedDirectly) {
            if (!createTicketViewModel.hasLoadedDetails.value) {
                // The chat SDK path loads the form at once without waiting for settings or
                // checking permission; the other path waits until everything is loaded and the
                // user is allowed to create tickets.
                if(BoldDeskSDK.isFromChatSDK) {
                    createTicketViewModel.loadInitialData()
                } else if (allLoadedDirectly && hasPermission) {
                    createTicketViewModel.loadInitialData()
                }
            }
        }
    }

    // The Box lets the loading overlay be stacked after the Scaffold, and later children in a Box
    // are drawn on top of earlier ones.
    Box(
        modifier = Modifier
            .fillMaxSize(), contentAlignment = Alignment.TopStart
    )
    {
        // imePadding shrinks the Scaffold by the keyboard's height, so the form and the bottom
        // button row stay above the keyboard.
        Scaffold(
            modifier = Modifier.imePadding(),
            topBar = {
                CreateTicketAppBarSection(navController, context,openedDirectly,allLoadedDirectly,hasPermission,permissionDenied,scope,createTicketViewModel,
                    isCreatingTicket,ticketCreated,isDarkColor)

            },
            content = { paddingValues ->
                createTicketScreenContent(openedDirectly,allLoadedDirectly,hasPermission,permissionDenied,createTicketViewModel,
                    uiState,focusManager,onCameraClick,onGalleryClick,onFileManagerClick,isMobile,borderColor,ticketCreated,
                    scope,navController,context,isCreatingTicket,paddingValues)
            }
        )

        // 🔹 Show loading overlay even when keyboard is open
        if (isCreatingTicket.value) {
            // Shown only while isCreatingTicket is true. It fills the screen with the border
            // colour at 70% opacity and centres the progress indicator.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(borderColor.copy(alpha = 0.7f))
                    .pointerInput(Unit) {}
                    .clickable(enabled = false) {},
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(40.dp),
                    color = colors.accentColor,
                    strokeWidth = 5.dp
                )
            }
        }
    }
}

/*
 * Draws the input widget that matches a form field's control type. Once a ticket
 * has been created from the chat SDK, the widgets are shown read-only.
 */
@Composable
fun FormFieldItem(
    field: FormFieldModel,
    createTicketViewModel: CreateTicketViewModel, // Dedicated ViewModel for field updates
    index: Int,
    focusManager: FocusManager,
    onCameraClick: (() -> Unit)? = null,
    onGalleryClick: (() -> Unit)? = null,
    onFileManagerClick: (() -> Unit)? = null
) {

    // Collected per field, so every widget recomposes when the ticket is created; the widgets turn
    // read-only only when the screen also runs inside the chat SDK.
    val ticketCreated by createTicketViewModel.ticketCreated.collectAsState()

    // Matches on the field's control name string. A control name that matches no branch draws
    // nothing, since this when has no else branch.
    when (field.fieldControlName) {
        FormFieldType.SINGLE_LINE_TEXTBOX.value,
        FormFieldType.URL.value,
        FormFieldType.REGEX.value
            -> {

            // The cc field is a single-line control but gets an email chip input instead of a
            // plain text box; null label or emails become empty strings.
            if (field.apiName == FormFieldAPIName.cc.value) {
                EmailChipInputField(
                    label = field.labelForCustomerPortal ?: "",
                    updateEmailsCallback = createTicketViewModel::updateCCFieldItem,
                    selectedEmails = field.textValue ?: "",
                    index = index,
                    isReadOnly = BoldDeskSDK.isFromChatSDK && ticketCreated
                )
            } else {
                // Single-line, URL and regex fields share this widget. URL checking is on only for
                // URL fields and the pattern is passed only for regex fields, so a plain
                // single-line field gets isUrl false and a null pattern.
                DynamicFormWidgets.TextFieldWidget(
                    label = field.labelForCustomerPortal ?: "",
                    value = field.textValue,
                    errorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    isMandatory = field.isRequiredInCustomerPortal == true,
                    index = index,
                    isSingleLineTextBox = true,
                    updateCallBack = createTicketViewModel::updateTextValue,
                    isUrl = field.fieldControlName == FormFieldType.URL.value,
                    regexPattern = if (field.fieldControlName == FormFieldType.REGEX.value) field.regex else null,
                    noteMessage = field.noteMessage ?: "",
                    isValid = field.isValid,
                    isEmailField = field.apiName == FormFieldAPIName.email.value,
                    placeholder = field.placeholderForCustomerPortal ?: stringResource(R.string.enterText),
                    errorInField = field.errorInField ?: "",
                    isReadOnly = BoldDeskSDK.isFromChatSDK && ticketCreated
                )
            }
        }

        FormFieldType.MULTI_LINE_TEXTBOX.value
            -> {
            // In this branch the control name is always the multi-line one, so isUrl is false and
            // regexPattern is null.
            DynamicFormWidgets.TextFieldWidget(
                label = field.labelForCustomerPortal ?: "",
                isSingleLineTextBox = false,
                value = field.textValue,
                errorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                isMandatory = field.isRequiredInCustomerPortal == true,
                index = index,
                updateCallBack = createTicketViewModel::updateTextValue,
                isUrl = field.fieldControlName == FormFieldType.URL.value,
                regexPattern = if (field.fieldControlName == FormFieldType.REGEX.value) field.regex else null,
                noteMessage = field.noteMessage ?: "",
                isValid = field.isValid,
                isEmailField = field.apiName == FormFieldAPIName.email.value,
                placeholder = field.placeholderForCustomerPortal ?: stringResource(R.string.enterText),
                errorInField = field.errorInField ?: "",
                isReadOnly = BoldDeskSDK.isFromChatSDK && ticketCreated
            )
        }

        FormFieldType.NUMERIC.value,
            -> {
            // The widget may report a null value; it is stored as an empty string. Phone number
            // validation is switched on only for the field whose apiName is the phone number one.
            DynamicFormWidgets.NumberFieldWidget(
                label = field.labelForCustomerPortal ?: "",
                value = field.textValue,
                errorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                isMandatory = field.isRequiredInCustomerPortal == true,
                index = index,
                updateCallBack = { i: Int, v: String? -> createTicketViewModel.updateTextValue(i, v ?: "") },
                noteMessage = field.noteMessage ?: "",
                isValid = field.isValid,
                additionalFieldValidation = field.parsedAdditionalFieldValidation,
                placeholder = field.placeholderForCustomerPortal ?: stringResource(R.string.enterNumberText),
                errorInField = field.errorInField ?: "",
                isReadOnly = BoldDeskSDK.isFromChatSDK && ticketCreated,
                isPhoneNumberValidationRequired = field.apiName == FormFieldAPIName.phoneNumber.value
            )
        }

        FormFieldType.DECIMAL.value
            -> {
            // Decimal fields pass the custom message as errorText and update through the same text
            // setter as the other text fields.
            DynamicFormWidgets.DecimalTextField(
                label = field.labelForCustomerPortal ?: "",
                value = field.textValue,
                errorText = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                isMandatory = field.isRequiredInCustomerPortal == true,
                index = index,
                updateCallBack = createTicketViewModel::updateTextValue,
                noteMessage = field.noteMessage ?: "",
                isValid = field.isValid,
                additionalFieldValidation = field.parsedAdditionalFieldValidation,
                placeholder = field.placeholderForCustomerPortal ?: stringResource(R.string.enterNumberText),
                errorInField = field.errorInField ?: "",
                isReadOnly = BoldDeskSDK.isFromChatSDK && ticketCreated
            )
        }

        FormFieldType.RADIO_BUTTON.value
            -> {
            // An empty option list falls back to the view model's default radio options, and a
            // null value shows "No" as selected.
            DynamicFormWidgets.RadioButtonWidget(
                options = field.radioOptions.ifEmpty { createTicketViewModel.defaultRadioOptions },
                selectedOption = field.textValue ?: "No",
                label = field.labelForCustomerPortal ?: "",
                isMandatory = field.isRequiredInCustomerPortal == true,
                index = index,
                updateCallBack = { i: Int, v: String? -> createTicketViewModel.updateRadioButtonValue(i, v ?: "") },
                noteMessage = field.noteMessage ?: "",
                focusManager = focusManager,
                isValid = field.isValid,
                isReadOnly = BoldDeskSDK.isFromChatSDK && ticketCreated
            )
        }

        FormFieldType.CHECKBOX.value
            -> {
            // Checkboxes take their state from isChecked rather than textValue and have no error
            // message or placeholder.
            DynamicFormWidgets.CheckboxWidget(
                label = field.labelForCustomerPortal ?: "",
                checked = field.isChecked,
                isMandatory = field.isRequiredInCustomerPortal == true,
                index = index,
                updateCallBack = createTicketViewModel::updateCheckboxValue,
                noteMessage = field.noteMessage ?: "",
                isValid = field.isValid,
                focusManager = focusManager,
                isReadOnly = BoldDeskSDK.isFromChatSDK && ticketCreated
            )
        }

        FormFieldType.DROPDOWN.value,
        FormFieldType.LOOKUP.value,
            -> {

            // Phones get a bottom-sheet menu and larger screens an auto-complete dropdown. Both
            // fetch options through getAllFieldItems and write back through updateSingleSelectItem
            // with the same index.
            if (ResponsiveDeviceInfo.isMobile()) {
                BottomSheetMenuWidget(
                    fetchMenuOptions = createTicketViewModel::getAllFieldItems,
                    selectedOption = field.selectedDropdownItem,
                    label = field.labelForCustomerPortal ?: "",
                    isMandatory = field.isRequiredInCustomerPortal == true,
                    index = index,
                    updateCallback = createTicketViewModel::updateSingleSelectItem,
                    noteMessage = field.noteMessage ?: "",
                    errorMessage =  field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    isValid = field.isValid,
                    focusManager = focusManager,
                    errorInField = field.errorInField ?: "",
                    isReadOnly = BoldDeskSDK.isFromChatSDK && ticketCreated
                )
            } else {
                // Unlike the bottom sheet, the dropdown also takes a placeholder, which defaults
                // to an empty string.
                AutoCompleteSingleSelectDropdown(
                    fetchMenuOptions = createTicketViewModel::getAllFieldItems,
                    label = field.labelForCustomerPortal ?: "",
                    placeHolder = field.placeholderForCustomerPortal ?: "",
                    errorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    selectedOption = field.selectedDropdownItem,
                    isMandatory = field.isRequiredInCustomerPortal == true,
                    index = index,
                    updateCallback = createTicketViewModel::updateSingleSelectItem,
                    noteMessage = field.noteMessage ?: "",
                    isValid = field.isValid,
                    focusManager = focusManager,
                    errorInField = field.errorInField ?: "",
                    isReadOnly = BoldDeskSDK.isFromChatSDK && ticketCreated
                )
            }
        }

        FormFieldType.MULTISELECT.value
            -> {
            // The same phone versus larger screen split as the single-select fields, with writes
            // going through updateMultiSelectItems.
            if (ResponsiveDeviceInfo.isMobile()) {
                MultiSelectBottomSheetMenuWidget(
                    fetchMenuOptions = createTicketViewModel::getAllFieldItems,
                    selectedOptions = field.selectedDropdownItems,
                    label = field.labelForCustomerPortal ?: "",
                    isMandatory = field.isRequiredInCustomerPortal == true,
                    index = index,
                    updateCallback = createTicketViewModel::updateMultiSelectItems,
                    noteMessage = field.noteMessage ?: "",
                    errorMessage =  field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    isValid = field.isValid,
                    focusManager = focusManager,
                    errorInField = field.errorInField ?: "",
                    isReadOnly = BoldDeskSDK.isFromChatSDK && ticketCreated
                )
            } else {
                AutoCompleteMultiSelectDropdown(
                    selectedOptions = field.selectedDropdownItems,
                    label = field.labelForCustomerPortal ?: "",
                    fetchMenuOptions = createTicketViewModel::getAllFieldItems,
                    errorMessage = field.customErrorMessage.takeIf { !it.isNullOrEmpty() } ?: "",
                    isMandatory = field.isRequiredInCustomerPortal == true,
                    index = index,
                    noteMessage = field.noteMessage ?: "",
                    updateCallback = createTicketViewModel::updateMultiSelectItems,
                    isValid = field.isValid,
                    focusManager = focusManager,
                    placeHolder = field.placeholderForCustomerPortal ?: "",
                    errorInField = field.errorInField ?: "",
                    isReadOnly = BoldDeskSDK.isFromChatSDK && ticketCreated
                )
            }
        }

        FormFieldType.DATE.value,
            -> {

            // A null date is passed as an empty string; selection changes go through
            // updateDateValue with the field's index.
            DynamicFormWidgets.DatePickerBox(
                label = field.labelForCustomerPortal ?: "",
                isMandatory = field.isRequiredInCustomerPortal == true,
                noteMessage = field.noteMessage ?: "",
                selectedDate = field.textValue ?: "",
                index = index,
                updateCallBack = createTicketViewModel::updateDateValue,
                isValid = field.isValid,
                focusManager = focusManager,
                errorInField = field.errorInField ?: "",
                isReadOnly = BoldDeskSDK.isFromChatSDK && ticketCreated
            )
        }

        FormFieldType.DATETIME.value,
            -> {

            // Unlike the date field, the text is passed as it is, possibly null, together with the
            // separately held selectedDateTime.
            DynamicFormWidgets.DateTimePickerBox(
                label = field.labelForCustomerPortal ?: "",
                isMandatory = field.isRequiredInCustomerPortal == true,
                noteMessage = field.noteMessage ?: "",
                selectedDateTimeText = field.textValue,
                selectedDateTime = field.selectedDateTime,
                index = index,
                updateCallBack = createTicketViewModel::updateDateTimeValue,
                isValid = field.isValid,
                focusManager = focusManager,
                errorInField = field.errorInField ?: "",
                isReadOnly = BoldDeskSDK.isFromChatSDK && ticketCreated
            )
        }

        FormFieldType.FILE_UPLOAD.value,
            -> {
            // In the chat SDK the attachment field is hidden when the offline file upload option is 1
            val isVisible =
                if (BoldDeskSDK.isFromChatSDK) {
                    // Inside the chat SDK the field's own isVisible is ignored. If chatData or its
                    // offline settings are null, the comparison is null != 1, which is true, so
                    // the attachment field is shown.
                    BoldDeskSDK.chatData?.offlineSettings?.fileUploadOption != 1
                } else field.isVisible

            if (isVisible) {
                // The widget reads the attachment list from the view model and adds through
                // addAttachments. The picker callbacks are null when the form item was built for a
                // non-mobile layout.
                AttachmentScreen(
                    onFileSelected = createTicketViewModel::addAttachments,
                    attachedFiles = createTicketViewModel.attachments,
                    onFileRemoval = remember(createTicketViewModel) {
                        {
                            // Removal is delegated to the view model with the index the widget
                            // reports. This composable keeps no attachment state of its own.
                            createTicketViewModel.removeAttachments(it)
                        }
                    },
                    onCameraClick = onCameraClick,
                    onGalleryClick = onGalleryClick,
                    onFileManagerClick = onFileManagerClick,
                    isReadOnly = BoldDeskSDK.isFromChatSDK && ticketCreated,
                )
            }
        }
    }
}

/**
 * Hosts CreateTicketScreen in a full-window dialog and owns the activity result launchers, so the
 * screen only receives plain click callbacks for camera, gallery and file manager.
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun CreateTicketDialog(
    navController: NavController,
    openedDirectly: Boolean = false
) {
    val context = LocalContext.current
    val createTicketViewModel: CreateTicketViewModel = viewModel()
    // Passed to handleSelectedUri to choose between the in-app toast and the platform Toast for
    // the size warning.
    val isMobile = ResponsiveDeviceInfo.isMobile()

    // The image file is saved across recompositions and activity re-creation (rotation, process
    // death), so the camera writes into the same file that its result handler reads. The authority
    // must match the FileProvider declared for this package, or getUriForFile throws.
    val file = rememberSaveable { createImageFile(context) }
    // Remembered with the file as key, so the content URI is built once for each saved image file
    // instead of on every recomposition.
    val uri = remember(file) {
        FileProvider.getUriForFile(
            Objects.requireNonNull(context),
            context.packageName + ".fileprovider", file
        )
    }

    // Shared handler for processing selected URI
    val processSelectedUri: (Uri) -> Unit = { selectedUri: Uri ->
        handleSelectedUri(context, createTicketViewModel, isMobile, selectedUri)
    }

    // Camera launcher for taking pictures
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture(),
        onResult = { success -> handlePictureTaken(processSelectedUri, uri, success) }
    )

    // Permission launcher for camera access
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { isGranted -> handlePermissionResult(cameraLauncher, uri, isGranted) }
    )

    // Gallery launcher for selecting images
    val galleryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { result -> handleGalleryResult(processSelectedUri, result) }
    )

    // File manager launcher for selecting documents
    val fileManagerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { result -> handleFileManagerResult(processSelectedUri, result) }
    )

    // Compute responsive dialog size based on screen size
    val configuration = LocalConfiguration.current
    // Both sizes are the current configuration's screen size in dp, so rotation or a window resize
    // recomposes with new fractions.
    val screenWidthDp = configuration.screenWidthDp.dp
    val screenHeightDp = configuration.screenHeightDp.dp

    // Example: a 1000dp wide screen uses 65% of the width and a 700dp one uses 90%; a 1200dp tall
    // screen uses 60% of the height and a 900dp one uses all of it.
    val widthFraction = if (screenWidthDp > 800.dp) 0.65f else 0.9f
    val heightFraction = if (screenHeightDp > 1000.dp) 0.6f else 1.0f

    // Stable dismiss callback
    val onDismiss: () -> Unit = remember(navController) {
        {
            // Dismissing pops the current destination. Outside taps are turned off below, so back
            // presses are the dismiss requests that reach here.
            navController.popBackStack()
        }
    }

    // usePlatformDefaultWidth is off, so the width and height fractions on the surface apply to
    // the whole window rather than the platform's narrower dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true
        ),
        content = {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The full-size Box centres the surface, which takes only its width and height
            // fractions of the window.
            CreateTicketDialogSurface(
                widthFraction = widthFraction,
                heightFraction = heightFraction,
                navController = navController,
                openedDirectly = openedDirectly,
                context = context,
                cameraLauncher = cameraLauncher,
                uri = uri,
                permissionLauncher = permissionLauncher,
                galleryLauncher = galleryLauncher,
                fileManagerLauncher = fileManagerLauncher,
            )
            }
        }
    )
}

// Reads the picked file and adds it as an attachment, or warns when it exceeds the upload limit
private fun handleSelectedUri(context: Context, createTicketViewModel: CreateTicketViewModel, isMobile: Boolean, selectedUri: Uri?) {
    // A null URI is ignored. The size is checked before anything else is read, so a file that is
    // too large is never loaded into memory.
    selectedUri?.let { uri ->
        val size = getFileSize(context, uri)
        // The comparison is inclusive, so a file exactly at the upload limit is accepted.
        if (size <= AppConstants.attachmentUploadLimit) {
            // Falls back to the URI's string form when no display name can be read.
            val fileName = getFileName(context, uri) ?: uri.toString()
            val mimeType = context.contentResolver.getType(uri)
            // An unmapped or null MIME type gives the extension "unknown".
            val extension = mimeTypeToExtension(mimeType) ?: "unknown"
            val formattedSize = formatFileSize(size)
            // The whole file is read into a byte array and the stream is closed by use. If the
            // stream cannot be opened, fileBytes is null.
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            val currentFile = FileUploadModel(
                name = fileName,
                type = extension,
                size = formattedSize,
                orginalSize = size,
                mimeType = mimeType,
                fileBytes = bytes
            )
            // The view model receives the display size string and the raw byte count together.
            createTicketViewModel.addAttachments(currentFile)
        } else {
            // The warning shows the limit in the same formatted units as the attachment sizes.
            val maxFileSizeFormatted = formatFileSize(AppConstants.attachmentUploadLimit)
            if (isMobile) {
                // Phones use the SDK's ToastManager with a warning type; other devices use a short
                // platform Toast with the same text.
                ToastManager.show(
                    context.getString(R.string.fileExceedLimit, maxFileSizeFormatted),
                    ToastType.Warning
                )
            } else {
                Toast.makeText(
                    context,
                    context.getString(R.string.fileExceedLimit, maxFileSizeFormatted),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}

// TakePicture writes into uri. The attachment is only processed when the camera reports success,
// since otherwise the file may be empty.
private fun handlePictureTaken(processSelectedUri: (Uri) -> Unit, uri: Uri, success: Boolean) {
    if (success) processSelectedUri(uri)
}

/**
 * The camera starts only after the permission is granted; a denial does nothing and shows no
 * message.
 */
private fun handlePermissionResult(cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>, uri: Uri, isGranted: Boolean) {
    // Launches with the same URI that the TakePicture result handler later reads back.
    if (isGranted) cameraLauncher.launch(uri)
}

/**
 * Cancelled picks or results without a data URI are ignored; otherwise the picked URI goes through
 * the shared size check and upload handling.
 */
private fun handleGalleryResult(processSelectedUri: (Uri) -> Unit, result: ActivityResult) {
    if (result.resultCode == Activity.RESULT_OK) result.data?.data?.let(processSelectedUri)
}

/**
 * Same rule as the gallery result: only RESULT_OK with a data URI reaches processSelectedUri.
 */
private fun handleFileManagerResult(processSelectedUri: (Uri) -> Unit, result: ActivityResult) {
    if (result.resultCode == Activity.RESULT_OK) result.data?.data?.let(processSelectedUri)
}

/**
 * Checks the camera permission on each tap. If it is granted the camera launches directly;
 * otherwise the permission request runs, and its result handler launches the camera with the same
 * URI.
 */
private fun openCamera(context: Context, cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>, uri: Uri, permissionLauncher: ManagedActivityResultLauncher<String, Boolean>) {
    val permissionCheckResult =
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
    if (permissionCheckResult == PackageManager.PERMISSION_GRANTED) {
        cameraLauncher.launch(uri)
    } else {
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }
}

private fun openGallery(galleryLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>) {
    // The type is the broad one and EXTRA_MIME_TYPES lists image and video types, so the picker
    // offers only those kinds; unlike the file manager intent, no openable category is added.
    val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
        type = "*/*"
        val mimeTypes = arrayOf("image/*", "video/*")
        putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
    }
    galleryLauncher.launch(intent)
}

private fun openFileManager(fileManagerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>) {
    val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
        // CATEGORY_OPENABLE limits results to URIs that can be opened as streams, which
        // handleSelectedUri needs for openInputStream.
        type = "*/*"
        addCategory(Intent.CATEGORY_OPENABLE)
    }
    // The result comes back through handleFileManagerResult, which passes the data URI to the
    // shared handler.
    fileManagerLauncher.launch(intent)
}

// App bar of the create ticket screen: the chat header title when one is set, otherwise
// the default title; back navigation pops the stack or falls back to the activity.
@Composable
private fun CreateTicketAppBarSection(
    navController: NavController,
    context: Context,
    openedDirectly: Boolean,
    permissionLoaded: Boolean,
    hasPermission: Boolean,
    permissionDenied: MutableState<Boolean>,
    scope: kotlinx.coroutines.CoroutineScope,
    createTicketViewModel: CreateTicketViewModel,
    isCreatingTicket: State<Boolean>,
    ticketCreated: State<Boolean>,
    isDarkColor: Boolean
) {
    // Read from the SDK object on each composition, so the title follows the current chat data.
    val chatData = BoldDeskSDK.chatData
    val headerTitle = chatData?.headerTitle
    // A chat SDK header title is used only when it is present and not blank; otherwise the
    // localized create-ticket title is shown.
    val title = if (BoldDeskSDK.isFromChatSDK && !headerTitle.isNullOrBlank()) {
        headerTitle
    } else {
        stringResource(id = R.string.createTicket)
    }
    // With no previous back stack entry the press goes to the activity's back dispatcher; if the
    // context is not a ComponentActivity, nothing happens.
    val onBackClick: () -> Unit = {
        if (navController.previousBackStackEntry == null) (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
        else navController.popBackStack()
    }
    // Phones get the standard app bar with the reset label; other devices get the centred bar with
    // the submit icon and label.
    if (ResponsiveDeviceInfo.isMobile()) {
    CommonAppBar(
        title = title,
        backNavigation = onBackClick,
        additionalComponent = {
            ResetTicketLabel(
                openedDirectly = openedDirectly,
                permissionLoaded = permissionLoaded,
                hasPermission = hasPermission,
                permissionDenied = permissionDenied,
                scope = scope,
                createTicketViewModel = createTicketViewModel,
                isCreatingTicket = isCreatingTicket,
                ticketCreated = ticketCreated
            )
        }
    )
    } else {
        // Tablet layout uses the centered app bar
        TabletCenterAppBar(
            title = title,
            onCloseClick = onBackClick,
            actions = {
                CreateTicketRow(
                    openedDirectly = openedDirectly,
                    permissionLoaded = permissionLoaded,
                    hasPermission = hasPermission,
                    permissionDenied = permissionDenied,
                    ticketCreated = ticketCreated,
                    scope = scope,
                    createTicketViewModel = createTicketViewModel,
                    isDarkColor = isDarkColor,
                    isCreatingTicket = isCreatingTicket
                )
            }
        )
    }
}

// Adds one item per form field shown in the customer portal create form, keeping its index in the full list
private fun LazyListScope.addVisibleFormFieldItems(
    uiState: CreateTicketState,
    createTicketViewModel: CreateTicketViewModel,
    focusManager: FocusManager,
    onCameraClick: (() -> Unit)?,
    onGalleryClick: (() -> Unit)?,
    onFileManagerClick: (() -> Unit)?,
    isMobile: Boolean
) {
    // The cast throws unless the caller passes a loaded state, which createTicketContent does only
    // in its loaded branch. Example: fields A (shown), B (hidden) and C (shown) give pairs (0, A)
    // and (2, C), so edits to C update index 2 in the full list.
    val visibleFields = (uiState as CreateTicketState.CreateTicketLoadedState).formFields.mapIndexedNotNull { index, field ->
        if (field.isVisibleInCustomerPortal == true && 
            field.hideInCreateFormCustomerPortal != true && // Hide fields flagged as hidden in the create form
            field.isVisible) { // Hide fields where isVisible = false
            index to field
        } else null
    }
    
    // No key is given, so items are identified by their position in the filtered list.
    items(visibleFields) { item ->
        val (actualIndex, field) = item
        // This spacer adds 16dp before each field on top of the LazyColumn's 10dp spacing.
        Spacer(modifier = Modifier.height(16.dp))
        // The picker callbacks are forwarded only on phones; on other devices the attachment
        // widget receives null for all three.
        FormFieldItem(
            field = field,
            index = actualIndex, // Pass the actual index in the full list, not the visible list
            createTicketViewModel = createTicketViewModel,
            focusManager = focusManager,
        onCameraClick = if (isMobile) onCameraClick else null,
        onGalleryClick = if (isMobile) onGalleryClick else null,
        onFileManagerClick = if (isMobile) onFileManagerClick else null
        )
    }
}

// Draws a 1dp line along the top edge of the drawing area
private fun DrawScope.drawBottomBorder(borderColor: Color) {
    // y = 0 is the top edge of the drawing area, so the line separates the row from the content
    // above it.
    drawLine(
        color = borderColor,
        start = Offset(0f, 0f),
        end = Offset(size.width, 0f),
        strokeWidth = 1.dp.toPx()
    )
}

// This excerpt holds the surface layout of the create-ticket dialog and the
// camera, gallery and file-manager actions it wires to the ticket screen.
// Members of the same class used here, declared elsewhere in the file:
//
// fun CreateTicketDialog(navController: NavController, openedDirectly: Boolean)
// private fun openCamera(context: Context, cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>, uri: Uri, permissionLauncher: ManagedActivityResultLauncher<String, Boolean>)
// private fun openGallery(galleryLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>)
// private fun openFileManager(fileManagerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>)

@Composable
private fun CreateTicketDialogSurface(
    widthFraction: Float,
    heightFraction: Float,
    navController: NavController,
    openedDirectly: Boolean,
    context: Context,
    cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    uri: Uri,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    galleryLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    fileManagerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    // The fractions are taken of the dialog window, and the 16dp horizontal padding sits inside
    // that width.
    Surface(
        modifier = Modifier
            .fillMaxWidth(widthFraction)
            .fillMaxHeight(heightFraction)
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(18.dp),
        color = BoldDeskTheme.colors.primaryBackgroundColor,
    ) {
        // Remembered with their inputs as keys, so the screen receives the same lambda objects
        // until a launcher, the context or the URI changes.
        val onAttachFromCamera = remember(context, cameraLauncher, uri, permissionLauncher) {
            { openCamera(context, cameraLauncher, uri, permissionLauncher) }
        }
        val onAttachFromGallery = remember(galleryLauncher) {
            { openGallery(galleryLauncher) }
        }
        val onAttachFromFileManager = remember(fileManagerLauncher) {
            { openFileManager(fileManagerLauncher) }
        }
        // The screen is composed inside the surface, so its own Scaffold and overlay are clipped
        // to the rounded dialog shape.
        CreateTicketScreen(
            navController,
            openedDirectly = openedDirectly,
            onCameraClick = onAttachFromCamera,
            onGalleryClick = onAttachFromGallery,
            onFileManagerClick = onAttachFromFileManager,
        )
    }
}

// Shows the offline confirmation message, with the "{{ticket.link}}" placeholder
// replaced by the created ticket id as a clickable link.
@Composable
fun TicketCreatedSuccessView(createTicket: StateFlow<CreateTicketResponse?>) {
    // Collected, so the message is rebuilt once the created ticket response arrives.
    val ticketResponse by createTicket.collectAsState()
    val borderColor = BoldDeskTheme.colors.borderSecondaryColor
    val containerColor = BoldDeskTheme.colors.primaryBackgroundColor
    val textPrimaryColor = BoldDeskTheme.colors.textPrimaryColor
    val accentColor = BoldDeskTheme.colors.accentColor
    val context = LocalContext.current
    val offlineSettings = BoldDeskSDK.chatData?.offlineSettings
    // With no confirmation message, or a blank one, nothing is drawn.
    val messageToCustomer = offlineSettings?.confirmationMessage?.takeIf { it.isNotBlank() } ?: return
    if (BoldDeskSDK.isFromChatSDK) {
        val workflowDetails = BoldDeskSDK.chatData?.workflowDetails
        // Inside the chat SDK, a non-empty workflowDetails also suppresses the message.
        if (!workflowDetails.isNullOrEmpty()) {
            return
        }
    }
    // A null response or id gives an empty string, which keeps the placeholder unreplaced below.
    val ticketId = ticketResponse?.id?.toString().orEmpty()
    val ticketLink = "{{ticket.link}}"
    // Rebuilt only when the message, id or accent colour changes. Example: "Your ticket
    // {{ticket.link}} is ready" with id 42 becomes "Your ticket 42 is ready" with "42" underlined
    // in the accent colour.
    val annotatedMessage = remember(messageToCustomer, ticketId, accentColor) {
        if (messageToCustomer.contains(ticketLink) && ticketId.isNotBlank()) {
            buildAnnotatedString {
                // The limit of 2 splits only at the first placeholder; any later placeholders stay
                // in the second part as literal text.
                val parts = messageToCustomer.split(ticketLink, limit = 2)
                append(parts.first())
                // start and end are the text length before and after appending the id, so the
                // style and annotation cover exactly the id.
                val start = length
                append(ticketId)
                val end = length
                addStyle(
                    SpanStyle(
                        color = accentColor,
                        textDecoration = TextDecoration.Underline
                    ),
                    start,
                    end
                )
                // The annotation stores the id under the tag that the click handler looks up.
                addStringAnnotation("TICKET_LINK", ticketId, start, end)
                if (parts.size > 1) {
                    append(parts[1])
                }
            }
        } else {
            // When the id is blank or the placeholder is absent, the message is shown as plain
            // text, placeholder included.
            AnnotatedString(messageToCustomer)
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(containerColor)
            .drawBehind {
                drawBottomBorder(borderColor)
            }
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Taps outside the id find no annotation and do nothing. A tap on it opens the current
        // domain's tickets path with ACTION_VIEW, preferring the live response id and falling back
        // to the annotated one.
        ClickableText(
            text = annotatedMessage,
            onClick = { offset ->
                // A tap inside the id opens the ticket's page on the help-desk site.
                annotatedMessage.getStringAnnotations("TICKET_LINK", offset, offset).firstOrNull()?.let {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${AppConstants.currentDomain}/tickets/${ticketResponse?.id ?: it.item}")))
                }
            },
            style = MaterialTheme.typography.bodyMedium.copy(
                color = textPrimaryColor,
            ),
        )
    }
}

// Clickable reset label; hidden when the screen was opened directly without permission.
@Composable
private fun ResetTicketLabel(
    openedDirectly: Boolean,
    permissionLoaded: Boolean,
    hasPermission: Boolean,
    permissionDenied: MutableState<Boolean>,
    scope: CoroutineScope,
    createTicketViewModel: CreateTicketViewModel,
    isCreatingTicket: State<Boolean>,
    ticketCreated: State<Boolean>,
) {
    // Once settings are loaded the decision comes from hasPermission; before that only a failed
    // init call hides the label. Example: settings not loaded and no failure yet gives false, so
    // the label shows.
    val notAllowed = if (permissionLoaded) !hasPermission else permissionDenied.value
    // The label is hidden only when the screen was opened directly; when it is reached by
    // navigation it is always shown.
    if (openedDirectly && notAllowed) return
    val isCreatingTicketValue = isCreatingTicket.value
    val ticketCreatedValue = ticketCreated.value
    // The click is disabled while a ticket is being created and after one has been created;
    // otherwise it launches LoadInitialDataAction on the screen's scope.
    Text(
        text = stringResource(R.string.reset),
        modifier = Modifier
            .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
            .clickable(
                enabled = !isCreatingTicketValue && !ticketCreatedValue,
                onClick = remember(scope, createTicketViewModel) {
                    { scope.launch { LoadInitialDataAction(createTicketViewModel)(this) } }
                },
            ),
        color = if (isTextDarkColor()) BoldDeskTheme.colors.appbarLightContentColor else if (BoldDeskSDK.isFromChatSDK) if (isDarkTheme()) BoldDeskTheme.colors.primaryBackgroundColor else BoldDeskTheme.colors.textPrimaryColor else BoldDeskTheme.colors.textPrimaryColor,
        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W600),
    )
}

@Composable
private fun TicketIcon(isDarkColor: Boolean) {
    // Same colour rule as the reset label: dark app bar text picks the light content colour, the
    // chat SDK in dark theme picks the primary background, and everything else uses the primary
    // text colour.
    CommonWidgets.CustomIcon(
        data = CustomIcons.RESET,
        color = if (isDarkColor) BoldDeskTheme.colors.appbarLightContentColor else if (BoldDeskSDK.isFromChatSDK) if (isDarkTheme()) BoldDeskTheme.colors.primaryBackgroundColor else BoldDeskTheme.colors.textPrimaryColor else BoldDeskTheme.colors.textPrimaryColor,
    )
}

/**
 * Checks the created flag when it runs, not when the lambda was made, so a tap after creation does
 * nothing.
 */
private fun launchIfNotCreated(
    scope: CoroutineScope,
    ticketCreated: State<Boolean>,
    createTicketViewModel: CreateTicketViewModel,
) {
    // CreateTicketSubmitAction is invoked with the launched coroutine's scope as its receiver.
    if (!ticketCreated.value) {
        scope.launch { CreateTicketSubmitAction(createTicketViewModel)(this) }
    }
}

/**
 * Tablet app bar actions: a submit icon and a submit label. The two call different view model
 * paths, and the label alone is disabled while a ticket is being created.
 */
@Composable
private fun CreateTicketRow(
    openedDirectly: Boolean,
    permissionLoaded: Boolean,
    hasPermission: Boolean,
    permissionDenied: MutableState<Boolean>,
    ticketCreated: State<Boolean>,
    scope: CoroutineScope,
    createTicketViewModel: CreateTicketViewModel,
    isDarkColor: Boolean,
    isCreatingTicket: State<Boolean>
) {
    // Don't show the submit row if we're opened directly and don't have permission.
    // While permissionLoaded is false, fall back to the locally-updated `permissionDenied` state.
    val shouldHideSubmit =
        if (openedDirectly) {
            // Example: opened directly with settings loaded and hasPermission false hides the row;
            // opened directly before loading hides it only if the init call reported a denial.
            if (!permissionLoaded) permissionDenied.value else !hasPermission
        } else {
            false // if not opened directly, always show the submit row
        }

    if (!shouldHideSubmit) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Keyed on the State object, not its value, so the lambda is kept across changes yet
            // still reads the current flag when tapped.
            val onIconClick =
                remember(
                    ticketCreated,
                    scope,
                    createTicketViewModel
                ) { { launchIfNotCreated(scope, ticketCreated, createTicketViewModel) } }

            IconButton(onClick = onIconClick, modifier = Modifier.size(36.dp)) {
                TicketIcon(isDarkColor = isDarkColor)
            }

            // Inside the chat SDK a configured submit text replaces the localized "create" label
            // when it is present.
            val labelText =
                if (BoldDeskSDK.isFromChatSDK) {
                    BoldDeskSDK.chatData?.offlineSettings?.submitButtonText ?: stringResource(R.string.create)
                } else {
                    stringResource(R.string.create)
                }

            val toolbarTextStyle = MaterialTheme.typography.labelSmall.copy(
                fontWeight = FontWeight.W600
            )
            // The same colour choice as the reset label and icon, written as a when.
            val textColor = when {
                isDarkColor -> BoldDeskTheme.colors.appbarLightContentColor
                BoldDeskSDK.isFromChatSDK -> {
                    if (isDarkTheme()) BoldDeskTheme.colors.primaryBackgroundColor else BoldDeskTheme.colors.textPrimaryColor
                }

                else -> BoldDeskTheme.colors.textPrimaryColor
            }
            // Tapping the label calls createTicket directly and is disabled while a ticket is
            // being created or once one has been created.
            Text(
                text = labelText.toString(),
                modifier = Modifier
                    .padding(start = 16.dp, top = 8.dp, end = 0.dp, bottom = 8.dp)
                    .clickable(
                        enabled = !isCreatingTicket.value &&
                                !ticketCreated.value,
                        onClick = remember(createTicketViewModel) { { createTicketViewModel.createTicket() } }
                    ),
                color = textColor,
                style = toolbarTextStyle,
            )
        }
    }
}

/**
 * Scaffold content body. It runs the initial data check once, then draws the shimmer while loading
 * or the form, banner and bottom controls once loaded.
 */
@Composable
private fun createTicketContent(
    createTicketViewModel: CreateTicketViewModel,
    openedDirectly: Boolean,
    uiState: CreateTicketState,
    padding: PaddingValues,
    focusManager: FocusManager,
    onCameraClick: (() -> Unit)?,
    onGalleryClick: (() -> Unit)?,
    onFileManagerClick: (() -> Unit)?,
    isMobile: Boolean,
    borderColor: Color,
    ticketCreated: State<Boolean>,
    scope: CoroutineScope,
    navController: NavController,
    context: Context,
    isCreatingTicket: State<Boolean>,
) {
    // Initialize data when the screen is displayed
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the check runs once each time this content enters composition, with
        // the launched coroutine's scope as receiver.
        CheckInitialDataLoad(createTicketViewModel, openedDirectly)(this)
    }

    when (uiState) {
        is CreateTicketState.CreateTicketLoadingState -> {
            CreateTicketShimmer()
        }

        is CreateTicketState.CreateTicketLoadedState -> {
            // Main content
            val containerModifier = Modifier.fillMaxSize()
                .padding(padding)
                .background(
                    if (ResponsiveDeviceInfo.isMobile()) {
                        BoldDeskTheme.colors.primaryBackgroundColor
                    } else {
                        BoldDeskTheme.colors.primaryBackgroundColor
                    }
                )

            // The Column stacks the optional banner, the weighted form list and the bottom row, so
            // the list takes whatever height the other two leave.
            Column(
                modifier = containerModifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // Email/Phone banner
                if (AppConstants.authToken.isEmpty()) {
                    // Shown only to anonymous users, meaning no auth token is set.
                    CommonWidgets.EmailAndPhoneNumberInfoBanner()
                }

                // Form content
                val formModifier = Modifier
                    .weight(1f)
                    .padding(start = 12.dp, end = 12.dp, top = 12.dp, bottom = 0.dp)
                    // Clear focus when tapping on empty areas of the form
                    .pointerInput(Unit, FocusClearTapHandler(focusManager))

                // weight(1f) lets the list fill the remaining height and scroll, which keeps the
                // button row pinned under it.
                LazyColumn(
                    modifier = formModifier,
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Use the addVisibleFormFieldItems extension function to handle all items
                    addVisibleFormFieldItems(
                        uiState = uiState,
                        isMobile = isMobile,
                        createTicketViewModel = createTicketViewModel,
                        focusManager = focusManager,
                        onCameraClick = onCameraClick,
                        onGalleryClick = onGalleryClick,
                        onFileManagerClick = onFileManagerClick
                    )
                }

                // Create button row, with a border drawn behind it
                if (!ticketCreated.value && ResponsiveDeviceInfo.isMobile()) {
                    // Shown only on phones and only before the ticket is created. On larger
                    // screens the submit control lives in the app bar instead.
                    val buttonRowModifier = Modifier.fillMaxWidth()
                        .background(BoldDeskTheme.colors.primaryBackgroundColor)
                        .drawBehind {
                            drawBottomBorder(borderColor)
                        }
                        .padding(16.dp)
                    Row(
                        modifier = buttonRowModifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        val submitButtonText =
                            if (BoldDeskSDK.isFromChatSDK) {
                                BoldDeskSDK.chatData?.offlineSettings?.submitButtonText ?: stringResource(R.string.create)
                            } else {
                                stringResource(R.string.create)
                            }
                        // Launches the submit action on the screen's scope, and is disabled while
                        // a ticket is being created.
                        GetFilledButton(
                            title = submitButtonText.toString(),
                            onClick = {
                                scope.launch {
                                    CreateTicketSubmitAction(createTicketViewModel)(this)
                                }
                            },
                            modifier = Modifier,
                            isEnabled = !isCreatingTicket.value
                        )

                        // Cancel button (outline)
                        Spacer(modifier = Modifier.width(16.dp))
                        // Cancel leaves the screen with the same rule as the app bar's back
                        // action.
                        val cancelButtonText = stringResource(R.string.cancel)
                        GetOutlinedButton(
                            title = cancelButtonText,
                            onClick = {
                                if (navController.previousBackStackEntry == null) {
                                    val activity: ComponentActivity? = (context as? ComponentActivity)
                                    activity?.onBackPressedDispatcher?.onBackPressed()
                                } else {
                                    navController.popBackStack()
                                }
                            },
                            modifier = Modifier
                        )
                    }
                } else {
                    // After creation the button row is replaced by the success message on every
                    // device; before creation larger screens show nothing here.
                    if (ticketCreated.value) {
                        TicketCreatedSuccessView(
                            createTicket = createTicketViewModel.createdTicket
                        )
                    }
                }
            }
        }
    }
}

// Scaffold content: the access-denied page when the screen was opened directly without
// permission, otherwise the form behind the network-state wrapper.
@Composable
private fun createTicketScreenContent(
    openedDirectly: Boolean,
    permissionLoaded: Boolean,
    hasPermission: Boolean,
    permissionDenied: MutableState<Boolean>,
    createTicketViewModel: CreateTicketViewModel,
    uiState: CreateTicketState,
    focusManager: FocusManager,
    onCameraClick: (() -> Unit)?,
    onGalleryClick: (() -> Unit)?,
    onFileManagerClick: (() -> Unit)?,
    isMobile: Boolean,
    borderColor: Color,
    ticketCreated: State<Boolean>,
    scope: CoroutineScope,
    navController: NavController,
    context: Context,
    isCreatingTicket: State<Boolean>,
    padding: PaddingValues
) {
    // Never shown inside the chat SDK. Otherwise a directly opened screen shows the access-denied
    // page when loaded settings deny permission or the init call failed. Example: loaded settings
    // with hasPermission true but a recorded denial still show this page.
    if (!BoldDeskSDK.isFromChatSDK && openedDirectly && ((permissionLoaded && !hasPermission) || permissionDenied.value)) {
        AccessDeniedPage(stringResource(R.string.createTicketWarningText))
    } else {
        // The form is passed as the wrapper's content lambda; the padding from the Scaffold is
        // applied inside createTicketContent.
        NetworkWrapper {
            createTicketContent(createTicketViewModel, openedDirectly, uiState, padding, focusManager, onCameraClick, onGalleryClick,
                onFileManagerClick, isMobile, borderColor, ticketCreated, scope, navController, context, isCreatingTicket)
        }
    }
}
