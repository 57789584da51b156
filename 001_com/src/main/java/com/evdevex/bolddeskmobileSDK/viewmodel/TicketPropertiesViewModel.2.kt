package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow

class TicketPropertiesViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Has no replay and no buffer, so an error event emitted while nothing collects is dropped,
     * and emit waits for slow collectors.
     */
    private val _uiEvent = MutableSharedFlow<TicketPropertiesEvent>()

    private var fieldDependencies: List<FieldDependencyModel> = emptyList()

    private var brandFormDependencies: BrandFormDependency? = null

    suspend fun getFieldDependencies() {
        try {
            // The fetch runs on the IO dispatcher, so callers may invoke this from the main
            // thread.
            val response = withContext(Dispatchers.IO) {
                fetchFieldDependencies()
            }
            if (response.isSuccess()) {
                // A null parse result becomes an empty list, so this field is never null.
                fieldDependencies =
                    CustomJsonParser.parseJson<List<FieldDependencyModel>>(response.data.toString(), "result")
                        ?: listOf()
            } else {
                // On failure the previously stored dependencies are kept.
                handleApiException(response)
            }
        } catch (ex: Exception) {
            _uiEvent.emit(
                TicketPropertiesEvent.TicketPropertiesErrorEvent(
                    "",
                    500,
                    true,
                    ex
                )
            )
        }
    }

    suspend fun getBrandFormDependencies() {
        try {
            val response = withContext(Dispatchers.IO) {
                fetchBrandFormDependencies()
            }
            if (response.isSuccess()) {
                // A null parse result clears any earlier value.
                brandFormDependencies =
                    CustomJsonParser.parseJson<BrandFormDependency>(response.data.toString(), "result")
            } else {
                handleApiException(response)
            }
        } catch (ex: Exception) {
            _uiEvent.emit(
                TicketPropertiesEvent.TicketPropertiesErrorEvent(
                    "",
                    500,
                    true,
                    ex
                )
            )
        }
    }

}
