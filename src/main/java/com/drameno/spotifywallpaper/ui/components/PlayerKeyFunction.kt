/*
 * Lazy-list key lambda passing each index and its item to key.
 */
package com.drameno.spotifywallpaper.ui.components

class PlayerKeyFunction(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
