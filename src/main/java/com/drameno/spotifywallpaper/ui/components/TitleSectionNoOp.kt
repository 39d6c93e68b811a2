package com.drameno.spotifywallpaper.ui.components

/**
 * Shared singleton callback whose invoke does nothing, usable wherever a () -> Unit is required.
 */
object TitleSectionNoOp : () -> Unit {
    override fun invoke() {
        // No-op
    }
}
