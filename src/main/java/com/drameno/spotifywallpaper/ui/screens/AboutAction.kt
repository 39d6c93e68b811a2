package com.drameno.spotifywallpaper.ui.screens

class AboutAction(
    private val function: (Int) -> Unit,
) : () -> Unit {
    /**
     * Menu action that opens the About screen by forwarding code 4 to the supplied callback.
     */
    override fun invoke() {
        function(4)
    }
}
