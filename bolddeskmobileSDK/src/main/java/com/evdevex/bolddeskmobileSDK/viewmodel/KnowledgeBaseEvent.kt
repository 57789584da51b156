package com.evdevex.bolddeskmobileSDK.viewmodel

/**
 * The [KnowledgeBaseEvent] interface defines the events that can occur
 * within the KnowledgeBase feature of the client application. These events are
 * used to notify the system or UI about error scenarios related
 * to the loading and handling of Category and article items.
 */
sealed interface KnowledgeBaseEvent {

    /**
     * Represents an error event for handling errors related to the knowledge base.
     *
     * This data class is part of the [KnowledgeBaseEvent] sealed interface and is used
     * to encapsulate information about errors that occur when interacting with the KnowledgeBase feature.
     * It includes details such as the error message, error code, a flag indicating whether
     * the error was caught by a try-catch block, and the associated exception object if available.
     *
     * @property message The human-readable message describing the error.
     * @property errorCode The code representing the specific error that occurred.
     * @property isCatchError Indicates whether the error was caught in a try-catch block.
     * @property exception The associated exception object representing the error, if any.
     */
    data class KnowledgeBaseErrorEvent(
        val message: String, val errorCode: Int,
        val isCatchError: Boolean = false, val exception: java.lang.Exception? = null
    ) : KnowledgeBaseEvent

}
