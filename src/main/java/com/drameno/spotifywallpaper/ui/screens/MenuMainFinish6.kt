package com.drameno.spotifywallpaper.ui.screens

class MenuMainFinish6(
    private val function: (Int) -> Unit,
) : () -> Unit {
    /**
     * Menu action that forwards code 6 to the supplied callback.
     */
    override fun invoke() {
        function(6)
    }
}
