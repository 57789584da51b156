/*
 * Fetches pages one at a time for a caller that supplies the request, next-key and result
 * callbacks. loadTicketItems requests the current key, then advances the key with getNextKey and
 * reports the items and new key to onSuccess. On failure the key stays unchanged for a retry.
 * reset and updateCurrentPage reposition the key between loads.
 */
package com.evdevex.bolddeskmobileSDK.utils

class TicketListPaginator<Key, Item>(
    private val initialKey: Key,
    private val onLoadUpdated: (Boolean) -> Unit,
    private val onRequest: suspend (nextPage: Key) -> Result<List<Item>?>,
    private val getNextKey: suspend (items: List<Item>?) -> Key,
    private val onError: suspend (Throwable?) -> Unit,
    private val onSuccess: suspend (items: List<Item>?, newKey: Key) -> Unit
) : Paginator<Key, Item> {

    private var currentKey: Key = initialKey

    private var makingRequest = false

    /**
     * Sets the key used for the next request.
     */
    fun updateCurrentPage(page: Key) {
        this.currentKey = page
    }

    override suspend fun loadTicketItems() {
        // A call made while a request is still pending is ignored rather than queued.
        if (makingRequest) {
            return
        }
        makingRequest = true
        onLoadUpdated(true)
        val apiResult = onRequest(currentKey)
        makingRequest = false
        // Inside the inline onFailure this return exits loadTicketItems, so getOrThrow below runs
        // only on success.
        apiResult.onFailure {
            onError(it)
            onLoadUpdated(false)
            return
        }

        val items = apiResult.getOrThrow()
        // The key advances before onSuccess, so the callback receives the key for the next page.
        currentKey = getNextKey(items)
        onLoadUpdated(false)
        onSuccess(items, currentKey)
    }


    override fun reset() {
        currentKey = initialKey
    }
}
