/*
 * Lazy-list content-type lambda that gives null for every index.
 */
package com.drameno.spotifywallpaper.ui.components

class PlayerContentTypeFunction(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
