/*
 * Holds create-ticket screen state in flows and fields, and orders form fields by dependency with
 * a depth-first walk that flags cycles. A field is added only after its in-target dependencies, so
 * postOrder lists dependencies before dependents.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.evdevex.bolddeskmobileSDK.BoldDeskSupportSDK
import com.evdevex.bolddeskmobileSDK.business_logic.CreateTicketBL
import com.evdevex.bolddeskmobileSDK.models.CreateTicketResponse
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class CreateTicketViewModel(application: Application) : AndroidViewModel(application) {

    private val _uiEvent = MutableSharedFlow<CreateTicketEvent>()
    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())

    private var isAnonymousUser: Boolean = false
    private var isSimpleContactForm: Boolean = false
    private lateinit var attachments: SnapshotStateList<FileUploadModel>
    private val _ticketCreated = MutableStateFlow(false)

    /**
     * Callers pass the same hasCycle, visited, temp and postOrder to every call, and once hasCycle
     * is set each later call returns at once.
     */
    private fun visitNode(hasCycle: Ref.BooleanRef, visited: MutableSet<String>, temp: MutableSet<String>, adj: MutableMap<String, MutableList<String>>, nameToField: MutableMap<String, FormFieldModel>, targetNames: MutableSet<String>, postOrder: MutableList<FormFieldModel>, node: String) {
        if (hasCycle.element) return
        if (visited.contains(node)) return
        // A node still in temp is on the current path, so reaching it again means a loop, for
        // example A depends on B and B depends on A.
        if (temp.contains(node)) {
            hasCycle.element = true
            return
        }

        temp.add(node)
        adj[node]?.forEach { dep ->
            if (targetNames.contains(dep)) visitNode(hasCycle, visited, temp, adj, nameToField, targetNames, postOrder, dep)
        }
        temp.remove(node)

        visited.add(node)
        // A name with no entry in nameToField is marked visited but adds nothing to postOrder.
        nameToField[node]?.let { postOrder.add(it) }
    }
}
