package com.drameno.spotifywallpaper.ui.screens

class MenuMainFinish4(
    private val function: (Int) -> Unit,
) : () -> Unit {
    /**
     * Menu action that forwards code 4 to the supplied callback.
     */
    override fun invoke() {
        function(4)
    }
}
