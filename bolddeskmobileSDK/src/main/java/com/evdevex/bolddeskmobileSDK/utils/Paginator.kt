/*
 * Paging contract: a suspending loadTicketItems call and a synchronous reset.
 */
package com.evdevex.bolddeskmobileSDK.utils

interface Paginator<Key, Item> {
    suspend fun loadTicketItems()
    fun reset()
}
