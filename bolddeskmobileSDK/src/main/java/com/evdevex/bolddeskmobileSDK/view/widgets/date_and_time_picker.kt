/*
 * Compose dialogs for picking a date, or a date together with a time, styled with BoldDeskTheme
 * colors. DateTimePickerModal keeps the chosen date and time in its own remembered state and shows
 * a tab row that swaps between a calendar and a clock. LaunchedEffect blocks copy each picker's
 * changes into that state, and Done hands the combined DateTime to onConfirm. DatePickerModal
 * parses an optional date string, shows only the calendar, and returns the picker's raw millis.
 * Both dialogs turn a LocalDate into epoch millis at UTC midnight, and both draw the calendar
 * through DatePickerWidget.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.TimePickerLayoutType
import androidx.compose.material3.TimePickerState
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DateTimePickerModal(
    initialDateTime: DateTime?,
    onConfirm: (DateTime) -> Unit,
    onDismiss: () -> Unit,
) {
    // A null initial value falls back to the device's current date and time, including seconds and
    // nanoseconds.
    val dateTime = initialDateTime ?: DateTime(LocalDate.now(), LocalTime.now())
    // These remembers have no keys, so a new initialDateTime passed while the dialog is showing
    // does not reset the selection. These two values are what Done reports.
    var selectedDate by remember { mutableStateOf(dateTime.date) }
    var selectedTime by remember { mutableStateOf(dateTime.time) }
    // Index 0 is the calendar and 1 is the clock, matching the order of the two Tabs. The
    // indicator uses the same index to look up tabPositions.
    val selectedTab = remember { mutableIntStateOf(0) }
    // Converted at UTC midnight so the picker highlights the same calendar day whatever the device
    // zone. A day N days after the epoch maps to N × 86,400,000, so day 3 gives 259,200,000.
    val initialDateMillis = remember(dateTime.date) {
        dateTime.date
            .atStartOfDay(ZoneId.of("UTC"))
            .toInstant()
            .toEpochMilli()
    }

    // Cancel and outside taps call only onDismiss. Done calls onConfirm without calling onDismiss,
    // so the caller must close the dialog itself.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onConfirm(DateTime(selectedDate, selectedTime))
            }) {
                Text(stringResource(R.string.done), color = BoldDeskTheme.colors.textSecondaryColor)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.cancel), color = BoldDeskTheme.colors.textSecondaryColor)
            }
        },
        colors = DatePickerDefaults.colors(containerColor = BoldDeskTheme.colors.backgroundColor),
        shape = RoundedCornerShape(12.dp),
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.medium,
        ) {
            Column(
                modifier = Modifier.background(BoldDeskTheme.colors.backgroundColor),
                horizontalAlignment = Alignment.CenterHorizontally
            )
            {
                // The indicator indexes tabPositions with selectedTab, so the index must stay
                // within the two tabs defined below.
                TabRow(
                    selectedTabIndex = selectedTab.intValue,
                    modifier = Modifier
                        .background(BoldDeskTheme.colors.backgroundColor)
                        .fillMaxWidth(),
                    containerColor = BoldDeskTheme.colors.backgroundColor,
                    indicator = { tabPositions ->
                        TabRowDefaults.SecondaryIndicator(
                            modifier = Modifier.tabIndicatorOffset(tabPositions[selectedTab.intValue]),
                            color = BoldDeskTheme.colors.accentColor
                        )
                    }
                ) {
                    // Tapping a tab only changes the index. The recomposition that follows swaps
                    // which picker is composed below.
                    Tab(
                        selected = selectedTab.intValue == 0,
                        onClick = { selectedTab.intValue = 0 },
                        modifier = Modifier.padding(8.dp)
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            Text(
                                stringResource(R.string.calendar),
                                color = BoldDeskTheme.colors.accentColor,
                                style = MaterialTheme.typography.bodyLarge,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    // Choosing this tab removes the calendar from composition, but its state
                    // survives because it is remembered above the branch.
                    Tab(
                        selected = selectedTab.intValue == 1,
                        onClick = { selectedTab.intValue = 1 },
                        modifier = Modifier.padding(8.dp)
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            Text(
                                stringResource(R.string.clock),
                                color = BoldDeskTheme.colors.accentColor,
                                style = MaterialTheme.typography.bodyLarge,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }

                // Kept outside the tab branch, so switching to the clock and back keeps the
                // picked day.
                val datePickerState = rememberDatePickerState(initialSelectedDateMillis = initialDateMillis)
                // Only one picker is composed at a time. Each picker therefore writes into
                // selectedDate or selectedTime while it is visible, because Done reads those
                // values, not the picker states.
                if (selectedTab.intValue == 0) {
                    DatePickerWidget(datePickerState)

                    // Keyed on the selected millis, so this runs on entering the tab and again on
                    // every new pick. A null selection leaves selectedDate unchanged.
                    LaunchedEffect(datePickerState.selectedDateMillis) {
                        datePickerState.selectedDateMillis?.let { millis ->
                            // The picker reports the selected day as UTC midnight
                            selectedDate = Instant.ofEpochMilli(millis)
                                .atZone(ZoneId.of("UTC"))
                                .toLocalDate()

                        }

                    }
                } else {
                    // Created inside the branch, so it is rebuilt from selectedTime each time the
                    // clock tab is entered. A time picked earlier survives a trip to the calendar
                    // and back only because the effect below stores it.
                    val timePickerState: TimePickerState = rememberTimePickerState(
                        initialHour = selectedTime.hour,
                        initialMinute = selectedTime.minute,
                        is24Hour = false
                    )
                    // The vertical layout stacks the time fields above the dial. The period
                    // selector uses the accent color at half opacity.
                    TimePicker(
                        state = timePickerState,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 16.dp).fillMaxWidth(),
                        colors = TimePickerDefaults.colors(
                            containerColor = BoldDeskTheme.colors.accentColor,
                            clockDialColor = BoldDeskTheme.colors.primaryBackgroundColor,
                            clockDialSelectedContentColor = BoldDeskTheme.colors.textSecondaryColor,
                            clockDialUnselectedContentColor = BoldDeskTheme.colors.textSecondaryColor,
                            timeSelectorUnselectedContainerColor = BoldDeskTheme.colors.primaryBackgroundColor,
                            timeSelectorSelectedContainerColor = BoldDeskTheme.colors.accentColor,
                            timeSelectorSelectedContentColor = BoldDeskTheme.colors.textSecondaryColor,
                            timeSelectorUnselectedContentColor = BoldDeskTheme.colors.textSecondaryColor,
                            periodSelectorSelectedContainerColor = BoldDeskTheme.colors.accentColor.copy(
                                alpha = 0.5f
                            ),

                            ),
                        layoutType = TimePickerLayoutType.Vertical,
                    )
                    // This effect runs as soon as the clock tab is shown, not only on change, and
                    // it drops seconds and nanos. A starting time of 14:30:45 becomes 14:30 once
                    // the tab is opened. If the tab is never opened, Done reports the full current
                    // time.
                    LaunchedEffect(timePickerState.hour, timePickerState.minute) {
                        selectedTime = LocalTime.of(timePickerState.hour, timePickerState.minute)
                    }

                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DatePickerModal(
    onDateSelected: (Long?) -> Unit,
    onDismiss: () -> Unit,
    initialDate: String? = null,
) {
    // A null or empty string selects today.
    val date = if (initialDate.isNullOrEmpty()) {
        LocalDate.now()
    } else {
        // The pattern expects a short month name, a two-digit day and a four-digit year, using
        // month names from the default locale. A string in any other shape makes parse throw, and
        // nothing here catches it.
        LocalDate.parse(initialDate, DateTimeFormatter.ofPattern("MMM dd, yyyy"))
    }

    // The millis are computed at UTC midnight, as in DateTimePickerModal. rememberDatePickerState
    // reads its initial value only when the state is first created, so later changes to
    // initialDate do not move the selection.
    val datePickerState = rememberDatePickerState(initialSelectedDateMillis = remember(date) {
        date
            .atStartOfDay(ZoneId.of("UTC"))
            .toInstant()
            .toEpochMilli()
    })
    // Confirm passes selectedDateMillis as is, a UTC-midnight value that can be null, and then
    // closes the dialog itself. Callers must convert it back using UTC to get the same day.
    DatePickerDialog(
        colors = DatePickerDefaults.colors(
            containerColor = BoldDeskTheme.colors.backgroundColor
        ),
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onDateSelected(datePickerState.selectedDateMillis)
                onDismiss()
            }) {
                Text(stringResource(R.string.ok), color = BoldDeskTheme.colors.textSecondaryColor)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.cancel), color = BoldDeskTheme.colors.textSecondaryColor)
            }
        },
        shape = RoundedCornerShape(12.dp),
    ) {
        // This is the same themed calendar that DateTimePickerModal shows in its first tab.
        DatePickerWidget(datePickerState)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DatePickerWidget(datePickerState: DatePickerState) {
    // showModeToggle is false, so the picker cannot switch to text input and stays in calendar
    // mode. Title and headline are padded to line up inside the dialog container.
    DatePicker(
        state = datePickerState,
        colors = DatePickerDefaults.colors(
            containerColor = BoldDeskTheme.colors.backgroundColor,
            dayContentColor = BoldDeskTheme.colors.textPrimaryColor,
            titleContentColor = BoldDeskTheme.colors.accentColor,
            selectedDayContentColor = BoldDeskTheme.colors.backgroundColor,
            weekdayContentColor = BoldDeskTheme.colors.accentColor,
            headlineContentColor = BoldDeskTheme.colors.textPrimaryColor,
            subheadContentColor = BoldDeskTheme.colors.textPrimaryColor,
            navigationContentColor = BoldDeskTheme.colors.accentColor,
            selectedDayContainerColor = BoldDeskTheme.colors.accentColor,
            selectedYearContainerColor = BoldDeskTheme.colors.accentColor
        ),
        title = {
            DatePickerDefaults.DatePickerTitle(
                datePickerState.displayMode,
                modifier = Modifier.padding(start = 20.dp, top = 30.dp)
            )
        },
        headline = {
            DatePickerDefaults.DatePickerHeadline(
                selectedDateMillis = datePickerState.selectedDateMillis,
                displayMode = datePickerState.displayMode,

                dateFormatter = remember {
                    // Remembered so the formatter is built once rather than on every
                    // recomposition. The headline uses it to render selectedDateMillis.
                    DatePickerDefaults.dateFormatter()
                },
                modifier = Modifier.padding(start = 20.dp, bottom = 10.dp)
            )
        },
        showModeToggle = false

    )
}
